/*
 * Registers the app with the Huawei (HMS), Meizu and OPPO (Heytap) push SDKs, then subscribes the
 * current operator number with each one. init runs the three setup methods. Each of them logs and
 * swallows its own exception, so one vendor failing does not stop the others. subScribe reads the
 * operator number from Users and passes it to the three subscribe methods. Those rethrow, so a
 * failure in an earlier vendor skips the later ones and reaches the caller. The Meizu subscription
 * reads the static MEIZU_PUSH_ID as it stands when subScribe runs; this class never assigns it.
 */
package com.bralavio.sanwang.utils;

import android.content.Context;
import android.util.Log;

import com.bralavio.sanwang.itemData.Users;
import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.push.HmsMessaging;

public class PushManager {
    /**
     * Push ID passed to the Meizu tag and alias calls; it holds whatever another part of the
     * program stored, or null.
     */
    public static String MEIZU_PUSH_ID;
    public PushManager() {
    }

    public static void init(Context context){
        pushHuaWeiSetting(context);
        pushMeiZuSetting(context);
        pushOPPOSetting(context);
    }


    /**
     * The order is HuaWei, then MeiZu, then OPPO; any exception rethrown by one of them stops the
     * rest and propagates to the caller.
     */
    public static void subScribe(Context context){
        try {
        String operNo=Users.getOperNo(context);
            subScribeHuaWei(context, operNo);
            subScribeMeiZu(context, operNo);
            subScribeOPPO(context, operNo);
        }catch (Exception e){
            throw e;
        }
    }

    private static void pushHuaWeiSetting(Context context){
        try {
            // Auto-init lets the HMS SDK obtain its token by itself; turnOnPush then completes
            // asynchronously and its listener only logs the outcome.
            HmsMessaging.getInstance(context).setAutoInitEnabled(true);
            // enable receiving push messages
            HmsMessaging.getInstance(context).turnOnPush().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                Log.i("HuaWei", "turnOnPush Complete");
                            } else {
                                Log.e("HuaWei", "turnOnPush failed: ret=" + task.getException().getMessage());

                            }
                        }
                    });



        }catch (Exception e){
            Log.e("HuaWei",e.getMessage());
        }
    }
    private static void subScribeHuaWei(Context context,String operNo){
        try {
            // Subscribes to an HMS topic named by the operator number; a failure is rethrown to
            // subScribe.
            HmsMessaging.getInstance(context).subscribe(operNo);
        }catch (Exception e){
            throw e;
        }
    }
    private static void  pushMeiZuSetting(Context context){
        try {
            com.meizu.cloud.pushsdk.PushManager.register(context, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY");

        }catch (Exception e){
            Log.e("MeiZu",e.getMessage());
        }
    }


    private static void subScribeMeiZu(Context context,String operNo){
        try {

            // The operator number is used both as the Meizu tag and as the alias, under the same
            // app credentials and MEIZU_PUSH_ID.
            com.meizu.cloud.pushsdk.PushManager.subScribeTags(context, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY",MEIZU_PUSH_ID,operNo);
            com.meizu.cloud.pushsdk.PushManager.subScribeAlias(context, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY",MEIZU_PUSH_ID,operNo);

        }catch (Exception e){
            throw e;
        }
    }

    private static void  pushOPPOSetting(Context context){
        try {

            // isSupportPush guards both init and the key setup, so devices without Heytap push are
            // left unconfigured; subScribeOPPO repeats the same check before registering.
            if (HeytapPushManager.isSupportPush()){
                HeytapPushManager.init(context,false);
                HeytapPushManager.setAppKeySecret("YOUR_OPPO_APP_KEY","YOUR_OPPO_APP_SECRET");
            }

        }catch (Exception e){
            Log.e("OPPO",e.getMessage());
        }
    }


    private static void subScribeOPPO(Context context,String operNo){
        try {


            if (HeytapPushManager.isSupportPush()){

                // Registration completes asynchronously; only onRegister acts, logging the
                // registration ID, and the other callbacks do nothing.
                HeytapPushManager.register(context,"YOUR_OPPO_APP_KEY","YOUR_OPPO_APP_SECRET", new ICallBackResultService() {
                    @Override
                    public void onRegister(int responseCode, String registerID) {
                        Log.v("OPPO-RegisterID",registerID);
                    }

                    @Override
                    public void onUnRegister(int responseCode) {
                    }

                    @Override
                    public void onSetPushTime(int responseCode, String pushTime) {
                    }

                    @Override
                    public void onGetPushStatus(int responseCode, int status) {
                    }

                    @Override
                    public void onGetNotificationStatus(int responseCode, int status) {
                    }
                });
            }

        }catch (Exception e){
            throw e;
        }
    }
}
