/*
 * Asks for the phone-state, call and call-log permissions and routes the answer back to callbacks.
 * requestPermissionOfPhone answers at once when all are granted. Otherwise it parks the callback
 * under its activity and asks the system only for the missing permissions. The activity's
 * onRequestPermissionsResult must forward the answer to the method of that name here, which
 * removes the parked callbacks for that activity and runs each one. The pending map is weakly
 * keyed, so it does not keep a gone activity or its callbacks alive.
 */
package com.bralavio.sanwang.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 电话相关权限申请
 */
public class PermisstionUtil {

    /** 请求码（TelephoneCall.onRequestPermissionsResult 按此码处理） */
    public static final int REQUEST_CODE_PHONE = 1000;

    /** 读取设备号、拨打电话、读取通话记录 */
    private static final String[] PERMISSIONS_PHONE = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CALL_LOG};

    /**
     * Callbacks waiting for the answer, per activity. The answer reaches the activity's
     * onRequestPermissionsResult, which must hand it to {@link #onRequestPermissionsResult}.
     */
    private static final Map<Activity, List<OnPermissionResult>> PENDING = new WeakHashMap<Activity, List<OnPermissionResult>>();

    /**
     * Both methods receive the request code, which in this class is always REQUEST_CODE_PHONE.
     */
    public interface OnPermissionResult {
        void onSuccess(int requestCode);

        void onFail(int requestCode);
    }

    /**
     * 申请电话相关权限：都已授予时立即 onSuccess；否则申请缺少的权限，应答到达时按结果 onSuccess/onFail
     * @param activity 申请的界面
     * @param result 结果回调
     */
    public static void requestPermissionOfPhone(Activity activity, OnPermissionResult result) {
        List<String> missing = new ArrayList<String>();
        for (String permission : PERMISSIONS_PHONE) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (result != null) {
                result.onSuccess(REQUEST_CODE_PHONE);
            }
            return;
        }
        // Callbacks from several requests on the same activity made before an answer arrives queue
        // together, and all of them receive that one answer.
        synchronized (PENDING) {
            List<OnPermissionResult> list = PENDING.get(activity);
            if (list == null) {
                list = new ArrayList<OnPermissionResult>();
                PENDING.put(activity, list);
            }
            if (result != null) {
                list.add(result);
            }
        }
        // Only the missing permissions are asked for; for example, if calling is already granted,
        // the system dialog covers just the other two.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_CODE_PHONE);
    }

    /**
     * 权限申请应答：由界面的 onRequestPermissionsResult 转来。请求码为 {@link #REQUEST_CODE_PHONE}
     * 时，所申请的权限全部授予则回调 onSuccess，否则 onFail（应答为空，即申请被取消，也按失败）。
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE_PHONE) {
            return;
        }
        List<OnPermissionResult> list;
        synchronized (PENDING) {
            // Removing the entry means a second answer for the same activity finds nothing and
            // returns.
            list = PENDING.remove(activity);
        }
        if (list == null) {
            return;
        }
        // An empty or null result array means the request was cancelled and counts as denied.
        // Otherwise a single denial among the results fails the whole request, for every queued
        // callback.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        for (OnPermissionResult result : list) {
            if (granted) {
                result.onSuccess(requestCode);
            } else {
                result.onFail(requestCode);
            }
        }
    }
}
