/*
 * Receiver that follows phone call state and tells CallPhoneService when a call the app started
 * has ended. Phone-state and outgoing-call broadcasts take the first branch and return. Any other
 * action goes to a second state switch that resets the flags without notifying. The static flags
 * IS_APP_CALL and IS_CALL_STATE_OFFHOOK are shared across receiver instances, and the service is
 * started on every broadcast.
 */
package com.bralavio.sanwang.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.bralavio.sanwang.phoneservice.CallPhoneService;

public class ESPhoneBroadCast extends BroadcastReceiver {
    /**
     * Keeps the last outgoing number across broadcasts. Phone-state broadcasts that lack
     * EXTRA_PHONE_NUMBER leave it unchanged, and the later idle notice still needs it.
     */
    public String call_Number = "";
    public static boolean IS_APP_CALL = false;
    private TelephonyManager tManager;
    public static boolean IS_CALL_STATE_OFFHOOK = false;

    public ESPhoneBroadCast(Context context) {

        this.tManager = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception, including one from a null action, is swallowed, which can leave the flags
        // set until a later idle state clears them.
        try {
            // 启动通话服务
            CallPhoneService.startService();

            Log.e("拨打电话::::::", intent.getAction());
            if (intent.getAction().equals("android.intent.action.PHONE_STATE") || intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
                String phoneNumber = intent
                        .getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                if (phoneNumber != null) {
                    call_Number = intent.getExtras().getCharSequence("android.intent.extra.PHONE_NUMBER").toString();
                }
                // State comes from TelephonyManager at receive time rather than from the intent's
                // extras.
                int callState = tManager.getCallState();
                switch (callState) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        Log.e("电话状态", "正在响铃");
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        IS_CALL_STATE_OFFHOOK = true; //电话挂断时与此处是一样的，需要加一个标志位
                        Log.e("电话状态", "接听电话");
                        break;
                    // 电话空闲（挂断）
                    case TelephonyManager.CALL_STATE_IDLE:
                        Log.e("电话状态", "挂断电话");
                        // Notifies only when the app placed the call and it went off-hook; a ring
                        // that turns idle without being answered skips this. Both flags are reset
                        // so the next call starts clear.
                        if (IS_APP_CALL && IS_CALL_STATE_OFFHOOK) {
                            CallPhoneService.notifyCallIdle(call_Number);// 挂电话监听
                            IS_APP_CALL = false;
                            IS_CALL_STATE_OFFHOOK = false;
                        }
                        break;
                    default:
                        break;
                }
                return;
            }

            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String outgoing_number = intent
                    .getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            switch (tm.getCallState()) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.e("电话状态", "接听电话");
                    IS_CALL_STATE_OFFHOOK = true;
                    break;
                // 来电响铃时
                case TelephonyManager.CALL_STATE_RINGING:
                    String phoneNumber = intent
                            .getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                    Log.e("电话状态", "等待接听");
                    break;

                // 电话空闲状态 （挂断或拒接）
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.e("电话状态", "挂断电话");
                    // Here IS_APP_CALL is cleared without calling notifyCallIdle.
                    if (IS_CALL_STATE_OFFHOOK) {
                        // 此处为电话挂断
                        IS_APP_CALL = false;
                        IS_CALL_STATE_OFFHOOK = false;
                    }
                    break;
            }
        } catch (Exception e) {
        }
    }
}
