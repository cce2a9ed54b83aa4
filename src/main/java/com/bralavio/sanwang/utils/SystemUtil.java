/*
 * Reads device identity and build details. The device id falls back to an empty string, so callers
 * never receive null from it.
 */
package com.bralavio.sanwang.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 设备信息
 */
public class SystemUtil {

    /**
     * 设备号：TelephonyManager 的设备号（调用者已有电话权限）；取不到时为""，不为null
     */
    public static String getIMEI(Activity activity) {
        String id = null;
        try {
            // A missing telephony service or any exception, such as a security refusal, leaves the
            // id null, and it becomes an empty string below.
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                id = tm.getDeviceId();
            }
        } catch (Exception e) {
            // SecurityException without the permission (and always for ordinary apps from Android 10).
            id = null;
        }
        return id == null ? "" : id;
    }

    /** 手机厂商 */
    public static String getDeviceBrand() {
        // Brand, model and release come straight from the Build constants, with no fallback.
        return Build.BRAND;
    }

    /** 手机型号 */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /** 系统版本 */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
