// Stand-in for the JPush SDK's JPushInterface (cn.jpush.android.api, not served by any registry
// here): no push service is reached; it keeps what it was told (debug mode, alias, tags, whether
// push is stopped) in its public static fields and, once init has run, reports a registration id.
package cn.jpush.android.api;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {

    public static boolean debugMode;
    public static boolean initialized;
    public static boolean stopped;
    public static String alias;
    public static Set<String> tags = new HashSet<>();
    /** Last sequence number given with setAlias/setTags. */
    public static int sequence;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        initialized = true;
    }

    public static void setAlias(Context context, int seq, String newAlias) {
        sequence = seq;
        alias = newAlias;
    }

    public static void setTags(Context context, int seq, Set<String> newTags) {
        sequence = seq;
        tags = new HashSet<>(newTags);
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    /** The stand-in's registration id for this app; "" before init, as before a registration. */
    public static String getRegistrationID(Context context) {
        return initialized ? "jpush-standin-" + context.getPackageName() : "";
    }
}
