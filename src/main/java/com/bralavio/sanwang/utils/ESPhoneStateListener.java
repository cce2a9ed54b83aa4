/*
 * Watches phone state and reports calls placed from the app. Callers set the public static
 * isClickCallFlag before dialing. OFFHOOK marks a call as in progress and records its start time.
 * When the state returns to IDLE with both flags set, the listener reads the newest outgoing
 * call-log entry. It then broadcasts a CALLED_PHONE intent, limited to this package, with billno,
 * duration, start time and number, and clears both flags. The flags are static, so every listener
 * instance shares them.
 */
package com.bralavio.sanwang.utils;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CallLog;
import android.support.v4.app.ActivityCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.raldato.base.activity.Activity;
import com.raldato.core.helper.DateTimeHelper;
import com.bralavio.sanwang.activity.call.TelephoneCall;

/**
 * 电话状态监听类
 *
 */
public class ESPhoneStateListener extends PhoneStateListener {
    private static boolean isCall = false; //是否拨号
    public static boolean isClickCallFlag = false;
    private String callDate = ""; //通话时间
    private long callTime = 0;    //通话时长
    private String callPhone = "";  // 通话的号码
    private long otherCallTime = 0; //当接听第三方来电电话时使用
    private Activity context;
    private String billno;

    public ESPhoneStateListener(Activity context) {
        this.context = context;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE: // 挂掉电话
                // Both flags must be set; an idle state without a dialed call only logs.
                if (isCall && isClickCallFlag) { //挂掉的是App拨打的电话

                    try {
                        // The pause comes before the call-log query so the just-ended call can be
                        // listed. It blocks the thread delivering this callback for 1.5 s.
                        Thread.sleep(1500);
                        getLatestCallTime();//获取最新一条拨出电话的信息
                        Log.e(TelephoneCall.class.getName(), "时间：" + callDate + "\n时长：" + callTime);
                        Intent intent = new Intent();
                        intent.setAction("CALLED_PHONE");
                        // Setting the package limits delivery to receivers inside this app.
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("billno", billno);
                        // Duration in seconds from the call log. If the query found nothing, it
                        // keeps the previous value.
                        intent.putExtra("calllength", callTime);
                        intent.putExtra("calltime", callDate);
                        intent.putExtra("callphone", callPhone);
                        context.sendBroadcast(intent);
                        // Only the static flags are cleared; callDate, callTime and callPhone keep
                        // their values.
                        resetDatas();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                } else {
                    Log.e(TelephoneCall.class.getName(), "时间：" + DateTimeHelper.getNow() + "\n时长：" + callTime + "未在APP内拨号");
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:    //电话响铃
                try {
                    Log.e(TelephoneCall.class.getName(), "来电了");
                    otherCallTime = System.currentTimeMillis();
                } catch (Exception e) {

                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK: //接听电话
                try {
                    // OFFHOOK occurs for placed and answered calls alike. The start time is
                    // recorded only when the app set isClickCallFlag.
                    isCall = true;
                    Log.e(TelephoneCall.class.getName(), "拨号了");
                    if (isCall && isClickCallFlag) {
                        callDate = DateTimeHelper.getNow();
                    }
                    otherCallTime = System.currentTimeMillis();
                } catch (Exception e) {

                }
                break;
        }
    }

    public ESPhoneStateListener(Activity context, String billno) {
        this.context = context;
        this.billno = billno;
    }
    /**
     * 获取最近一次拨出电话的通话时长（单位：秒s）和号码
     */
    private void getLatestCallTime() {
        try {
            ContentResolver resolver = context.getContentResolver();
            // The permission request is asynchronous and the query below runs at once. Any
            // exception is swallowed, leaving callTime and callPhone unchanged.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_CALL_LOG}, PermisstionUtil.REQUEST_CODE_PHONE);
            }
            // Filters to outgoing calls and uses the sort clause's "desc limit 1" to get only the
            // newest entry.
            Cursor cursor = resolver.query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.NUMBER}, CallLog.Calls.TYPE + "=" + CallLog.Calls.OUTGOING_TYPE, null, CallLog.Calls.DATE + " desc limit 1");
            if (cursor.moveToFirst()) {
                callTime = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION));
                callPhone = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Clearing both flags keeps a later, unrelated call from being reported.
     */
    private void resetDatas() {
        isCall = false;
        isClickCallFlag = false;
    }
}
