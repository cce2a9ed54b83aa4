// Stand-in for AOSP InCallUI's com.android.incallui.Log (not part of the public SDK): static
// logging that hands each message on to android.util.Log (a null message is logged as "null").
package com.android.incallui;

public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, String.valueOf(msg));
    }
}
