// Stand-in for the Meizu push SDK's PushManager (com.meizu.cloud.pushsdk, not served by any
// registry here): no push service is reached; it keeps what it was told (app id and key, push id,
// tags, alias).
package com.meizu.cloud.pushsdk;

import android.content.Context;

public class PushManager {

    public static String appId;
    public static String appKey;
    public static String pushId;
    public static String tags;
    public static String alias;

    public static void register(Context context, String id, String key) {
        appId = id;
        appKey = key;
    }

    public static void subScribeTags(Context context, String id, String key, String newPushId, String newTags) {
        appId = id;
        appKey = key;
        pushId = newPushId;
        tags = newTags;
    }

    public static void subScribeAlias(Context context, String id, String key, String newPushId, String newAlias) {
        appId = id;
        appKey = key;
        pushId = newPushId;
        alias = newAlias;
    }
}
