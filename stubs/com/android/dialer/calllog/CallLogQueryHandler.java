// Stand-in for AOSP Dialer's com.android.dialer.calllog.CallLogQueryHandler (not part of the public
// SDK): queries the phone's call log (CallLog.Calls through the ContentResolver) in the background
// and hands the cursor to its Listener.
package com.android.dialer.calllog;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class CallLogQueryHandler extends AsyncQueryHandler {

    /** Call type filter that keeps every type of call. */
    public static final int CALL_TYPE_ALL = -1;

    private static final int QUERY_CALLLOG_TOKEN = 54;

    private static final String[] PROJECTION = new String[]{
            CallLog.Calls._ID,
            CallLog.Calls.NUMBER,
            CallLog.Calls.DATE,
            CallLog.Calls.DURATION,
            CallLog.Calls.TYPE,
            CallLog.Calls.CACHED_NAME,
            CallLog.Calls.GEOCODED_LOCATION,
    };

    public interface Listener {
        /**
         * Called with the calls found (or null when the query failed). Return true to keep the
         * cursor (the listener closes it); on false the handler closes it after the call.
         */
        boolean onCallsFetched(Cursor combinedCursor);

        void onMissedCallsUnreadCountFetched(Cursor cursor);

        void onVoicemailStatusFetched(Cursor statusCursor);

        void onVoicemailUnreadCountFetched(Cursor cursor);
    }

    private final Listener listener;
    private final int callTypeFilter;

    public CallLogQueryHandler(Context context, ContentResolver contentResolver, Listener listener,
                               int callTypeFilter) {
        super(contentResolver);
        this.listener = listener;
        this.callTypeFilter = callTypeFilter;
    }

    /**
     * Fetches the calls, newest first, in the background; the result goes to
     * Listener.onCallsFetched on this handler's thread. Earlier fetches still pending are kept
     * (CallLogQuery fetches several numbers at once), each answering with its own cursor.
     *
     * @param number     only calls with exactly this number; "" or null for every number
     * @param newerThan  only calls made at or after this time (milliseconds since the epoch, as text)
     * @param callType   only calls of this CallLog.Calls.TYPE; CALL_TYPE_ALL for the handler's filter
     * @param limit      the most calls to return; 0 for no limit
     */
    public void fetchCalls(String number, String newerThan, int callType, long limit) {
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<>();
        if (!TextUtils.isEmpty(number)) {
            where.append(CallLog.Calls.NUMBER).append(" = ?");
            args.add(number);
        }
        if (!TextUtils.isEmpty(newerThan)) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            where.append(CallLog.Calls.DATE).append(" >= ?");
            args.add(newerThan);
        }
        int type = callType != CALL_TYPE_ALL ? callType : callTypeFilter;
        if (type != CALL_TYPE_ALL) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            where.append(CallLog.Calls.TYPE).append(" = ?");
            args.add(Integer.toString(type));
        }
        Uri uri = CallLog.Calls.CONTENT_URI;
        if (limit > 0) {
            uri = uri.buildUpon().appendQueryParameter(CallLog.Calls.LIMIT_PARAM_KEY,
                    Long.toString(limit)).build();
        }
        startQuery(QUERY_CALLLOG_TOKEN, null, uri, PROJECTION,
                where.length() > 0 ? where.toString() : null,
                args.toArray(new String[args.size()]),
                CallLog.Calls.DEFAULT_SORT_ORDER);
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        boolean kept = false;
        try {
            kept = listener != null && listener.onCallsFetched(cursor);
        } finally {
            if (!kept && cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
}
