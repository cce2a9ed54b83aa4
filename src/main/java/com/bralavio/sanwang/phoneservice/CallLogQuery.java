/*
 * Links dialed numbers to bill numbers and turns matching phone call-log entries into upload
 * records. A static map from number to bill number is filled from spTelPhoneCallList in the
 * constructor and grows each time onCallStateOffHookListener reports an off-hook call. The
 * constructor then starts a two-minute loop that posts one query message per cached number. Each
 * message asks CallLogQueryHandler for that number's calls, and the results come back in
 * onCallsFetched. For each matching entry it saves a record through spSendMessageAdd, then deletes
 * the pending row and the map entry so that number is not reported again.
 */
package com.bralavio.sanwang.phoneservice;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.android.dialer.calllog.CallLogQueryHandler;
import com.android.incallui.Log;
import com.raldato.core.helper.Basic;
import com.raldato.core.helper.DataIndexer;
import com.raldato.core.helper.DateTimeHelper;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.bralavio.sanwang.application.CatvApplication;
import com.bralavio.sanwang.broadcast.ESPhoneBroadCast;
import com.bralavio.sanwang.itemData.Users;
import com.bralavio.sanwang.listener.CallPhoneListener;
import com.bralavio.sanwang.utils.DateUtil;
import com.bralavio.sanwang.utils.SystemUtil;
import com.bralavio.sanwang.utils.Util;
import com.bralavio.sanwang.utils.Version;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 扫描读取手机的通话记录，并保存到本地数据库中和上传到服务端
 * {@link ESPhoneBroadCast} == 通话状态的接收广播类
 * {@link CallLogQueryHandler} == 查询手机通话记录类
 */
public class CallLogQuery implements Serializable, CallLogQueryHandler.Listener, CallPhoneListener {
    /**
     * call_Number is overwritten by each query message. callDateTime is taken once, when the
     * object is built, and is passed to every fetchCalls call.
     */
    private String call_Number = "", callDateTime = DateUtil.convertTimeToLong(DateTimeHelper.getToday()).toString();

    /**
     * static 记录工单拨打号码的键值信息
     * 键值： 拨打电话号码（number）；值：工单编号（billno）
     **/
    private static Map<String, String> billNumberMap = new HashMap<>();
    /**
     * Turns each fetched cursor into a DataTable in onCallsFetched.
     */
    private DataIndexer dataIndexer;
    /**
     * Built with this object as its listener, so query results arrive in onCallsFetched and the
     * other Listener callbacks.
     */
    private CallLogQueryHandler mCallLogQueryHandler;
    private Context mContext;

    /**
     * Both handlers use the no-argument constructor, so they run on the looper of the thread that
     * creates this object.
     */
    private Handler timeHandler = new Handler();
    private Runnable loopRunnable;
    /**
     * Handles what == 1 messages whose obj is the number to query; any other what value is
     * ignored.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // While a call is active, the message is dropped. The number stays in billNumberMap,
            // so the next two-minute pass queries it again.
            switch (msg.what) {
                case 1:
                    // 不在通话中时,异步查询该号码的通话记录。
                    if (!ESPhoneBroadCast.IS_CALL_STATE_OFFHOOK) {
                        call_Number = msg.obj.toString();
                        Log.d("呼叫号码", call_Number + " 工单编号：" + billNumberMap.get(call_Number));
                        mCallLogQueryHandler.fetchCalls(call_Number, callDateTime, -1, 0);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Must be built on a thread with a looper, because the two Handler fields are created with it.
     */
    public CallLogQuery(Context context) {
        try {
            mContext = context;
            dataIndexer = new DataIndexer();
            ContentResolver mContentResolver = context.getContentResolver();
            mCallLogQueryHandler = new CallLogQueryHandler(mContext, mContentResolver, this,
                    CallLogQueryHandler.CALL_TYPE_ALL);
            /**
             * 类初始化时，读取保存在数据库电话表spTelPhoneCallList中的电话号码，并添加到全局静态键值电话记录表billNumberMap<钥匙：value>
             */
            DataTable dtTemp = CatvApplication.DB.executeTable("spTelPhoneCallList", null);
            // billNumberMap is static, so this replaces what any earlier instance cached with the
            // table's current rows.
            billNumberMap.clear();
            for (DataCollection data : dtTemp) {
                // If two rows share a number, the later row's bill number wins.
                billNumberMap.put(data.get("number").getStringValue(), data.get("billno").getStringValue());
            }
            // The first query runs two minutes after construction, not right away.
            run();
        } catch (Exception e) {
            // If anything above fails before this point, run is never reached and no polling
            // starts.
            Log.d("", e.getMessage());
        }
    }

    /**
     * Does nothing; numbers are only queried by the two-minute timer.
     */
    @Override
    public void onCallStateIdleListener(String currentNumber) {

    }

    /**
     * 初始化 2分钟执行一次
     */
    public void run() {
        // Call this once per instance: each call posts the runnable again and starts another chain
        // that reschedules itself.
        if (loopRunnable == null) {
            loopRunnable = new Runnable() {
                @Override
                public void run() {
                    Log.v("通话记录", "通话正在读取通话记录");
                    queryCallLog();
                    // 120 * 1000 = 120000 ms, so each pass schedules the next one two minutes
                    // later.
                    timeHandler.postDelayed(this, 120 * 1000);
                }
            };
        }
        timeHandler.postDelayed(loopRunnable, 120 * 1000);
    }

    /**
     * 定时根据缓存的拨打号码，逐个查询手机通话记录
     */
    private void queryCallLog() {
        // Every number is posted with the same 200 ms delay, so the queries fire together rather
        // than spaced out.
        try {
            if (billNumberMap != null && billNumberMap.size() > 0) {
                Iterator<String> iterator = billNumberMap.keySet().iterator();
                while (iterator.hasNext()) {
                    String number = iterator.next();
                    handler.postDelayed(new RunnableQueryNumber(number), 200);
                }
            }
        } catch (Throwable e) {
            // Any Throwable, including errors, is caught so the loop keeps its schedule.
            System.out.println("Error");
        }
    }

    /**
     * Moves one number onto handler as a what == 1 message, where the off-hook check and the fetch
     * happen.
     */
    private class RunnableQueryNumber implements Runnable {
        private String number = "";

        public RunnableQueryNumber(String number) {
            this.number = number;
        }

        public void run() {
            Message message = handler.obtainMessage();
            message.what = 1;
            message.obj = number;
            handler.sendMessage(message);
        }
    }

    /**
     * 匹配电话记录列表查询到的拨打号码与本地保存的拨打号码
     */
    @Override
    public boolean onCallsFetched(Cursor cursor) {
        // The cursor is read in full and then closed, so nothing below touches it.
        dataIndexer.loadDataSource(cursor);
        DataTable dtCall = dataIndexer.getAllData();
        cursor.close();
        List<String> phoneNumberList = new LinkedList<>();

        if (dtCall != null && dtCall.size() > 0) {
            for (DataCollection dataCallLog : dtCall) {
                //工单编号
                String _billno = billNumberMap.get(dataCallLog.get("number").getStringValue());
                //拨打的电话号码
                String phoneNumber = dataCallLog.get("number").getStringValue();
                // Removing the map entry below means only the first row per number is saved: if
                // the cursor holds two rows for number N, the first saves and removes N, and the
                // second gets null and is skipped.
                if (_billno != null && !"".equals(_billno)) {
                    if (!phoneNumberList.contains(phoneNumber))
                        phoneNumberList.add(phoneNumber);

                    // 通话最新记录
                    saveCallLog(CatvApplication.mInstance.getApplicationContext(), _billno, phoneNumber, dataCallLog.get("date").getStringValue(), Util.stampToDate(dataCallLog.get("date").getStringValue()), dataCallLog.get("duration").getIntValue(), true);
                    // 拨出号码信息，数据库删除
                    DataCollection dataCallListDelete = new DataCollection();
                    dataCallListDelete.add(new Data("number", phoneNumber));
                    dataCallListDelete.add(new Data("billno", _billno));
                    // Deleting the pending row keeps a later constructor from loading this number
                    // into the map again.
                    CatvApplication.DB.execute("spTelPhoneCallListDel", dataCallListDelete);
                    // 拨出号码信息，本地缓存删除
                    billNumberMap.remove(phoneNumber);
                }
            }
        }
        return false;
    }

    @Override
    public void onMissedCallsUnreadCountFetched(Cursor cursor) {

    }

    @Override
    public void onVoicemailStatusFetched(Cursor statusCursor) {

    }

    @Override
    public void onVoicemailUnreadCountFetched(Cursor cursor) {

    }

    /**
     * Overwrites any bill number already cached for callNumber. The map entry is set before the
     * database calls, so it remains even if they throw.
     */
    @Override
    public void onCallStateOffHookListener(String billNo, String callNumber, String callTime) {
        try {
            // 静态变量缓存保存拨号的号码和工单编号
            billNumberMap.put(callNumber, billNo);

            DataCollection paramCollection = new DataCollection();
            paramCollection.add(new Data("billno", billNo));
            paramCollection.add(new Data("number", callNumber));
            // 保存拨打号码记录到数据保存表spTelPhoneCallList
            CatvApplication.DB.execute("spTelPhoneCallListAdd", paramCollection);
            //拨打号码仅执行了spTelPhoneCallListAdd方法成功后执行spBillInfo方法查询工单基本信息保存初始化到spBillInfoCall表中
            DataTable dtBillInfo = CatvApplication.DB.executeTable("spBillInfo", paramCollection);
            // Only the first spBillInfo row is copied into spBillInfoCallAdd.
            if (dtBillInfo != null && dtBillInfo.size() > 0)
                CatvApplication.DB.executeTable("spBillInfoCallAdd", dtBillInfo.get(0));
        } catch (Exception ex) {
            // Failures are logged, not rethrown, so the caller carries on after a database error.
            Log.e("通话记录存储：", "记录失败，原因：" + ex.getMessage());
        }
    }

    /**
     * 保存通话记录到本地待上传缓存表
     *
     * @param billNo       工单编号
     * @param callPhone    拨打号码
     * @param callTime     本次通话开始时间（格式化后）
     * @param callLength   本次通话通话时长/s
     * @param callLogRead  是否可读取通话记录
     * @param callStartTime 本次通话开始时间戳
     * @throws Exception 异常
     */
    private void saveCallLog(Context context, String billNo, String callPhone, String callStartTime, String callTime, long callLength, Boolean callLogRead) {
        // 配置上传部分信息
        try {
            // From onCallsFetched, callStartTime is the raw call-log date, callTime is that date
            // formatted, and callLength is the duration in seconds. A blank bill number saves
            // nothing.
            if (billNo != null && !"".equals(billNo.trim())) {
                // Builds {"root":[item]} with a single item. Its hash code becomes the row's code,
                // which CallLogUpload later uses to find and delete the row.
                JsonObject rootJson = new JsonObject();
                JsonArray rootArrays = new JsonArray();
                JsonObject item = new JsonObject();
                item.addProperty("version", Version.getVersionName(context));
                // The desc field is added only when callLogRead is false; the call from
                // onCallsFetched always passes true.
                if (!callLogRead)
                    item.addProperty("desc", "未能读取到通话记录");

                item.addProperty("CallStartTime", callStartTime);
                item.addProperty("CallTime", callTime);
                item.addProperty("CallLength", callLength);
                item.addProperty("BillNo", billNo);
                item.addProperty("CallPhone", callPhone);
                item.addProperty("operno", Users.getOperNo(context));
                item.addProperty("devicename", SystemUtil.getDeviceBrand());
                item.addProperty("devicetype", SystemUtil.getSystemModel());
                item.addProperty("android", SystemUtil.getSystemVersion());
                rootArrays.add(item);

                DataCollection _params = new DataCollection();
                // rootArrays always holds the one item added above, so this branch is always
                // taken.
                if (rootArrays.size() > 0) {
                    _params.clear();
                    rootJson.add("root", rootArrays);
                    // Every square bracket becomes a parenthesis, including any inside values. For
                    // example, {"root":[{"BillNo":"B1"}]} becomes {"root":({"BillNo":"B1"})}.
                    String _json = rootJson.toString().replace('[', '(').replace(']', ')');

                    _params.add(new Data("billNo", billNo));
                    // The code is the hash of the plain text before encoding, because
                    // CallLogUpload decodes the message and matches its hashCode against this
                    // code.
                    _params.add(new Data("code", _json.hashCode()));
                    _params.add(new Data("message", Basic.encode(_json)));
                    _params.add(new Data("callphone", callPhone));
                    _params.add(new Data("number", callPhone));
                    _params.add(new Data("calllength", callLength));
                    _params.add(new Data("callstartTime", callStartTime));
                    _params.add(new Data("calltime", callTime));
                    _params.add(new Data("devicename", SystemUtil.getDeviceBrand()));
                    _params.add(new Data("devicetype", SystemUtil.getSystemModel()));
                    _params.add(new Data("android", SystemUtil.getSystemVersion()));

                    // 拨打详情记录缓存到本地缓存记录表spSendMessage,异步至服务器
                    CatvApplication.DB.execute("spSendMessageAdd", _params);
                }
            }
        } catch (Exception ex) {
            // Rethrows, so a database failure here ends the loop in onCallsFetched before that
            // row's pending entry is deleted.
            throw ex;
        }
    }
}
