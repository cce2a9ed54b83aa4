// Stand-in for the OPPO (HeyTap) push SDK's HeytapPushManager (com.heytap.msp.push, not served by
// any registry here): no push service is reached; it keeps what it was told (init, app key and
// secret) and answers register with success (response code 0) and a stand-in register id.
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

public class HeytapPushManager {

    public static boolean initialized;
    public static boolean debugMode;
    public static String appKey;
    public static String appSecret;
    public static String registerId;

    public static boolean isSupportPush() {
        return true;
    }

    public static void init(Context context, boolean debug) {
        initialized = true;
        debugMode = debug;
    }

    public static void setAppKeySecret(String key, String secret) {
        appKey = key;
        appSecret = secret;
    }

    public static void register(Context context, String key, String secret, ICallBackResultService callback) {
        appKey = key;
        appSecret = secret;
        registerId = "heytap-standin-" + context.getPackageName();
        if (callback != null) {
            callback.onRegister(0, registerId);
        }
    }
}
