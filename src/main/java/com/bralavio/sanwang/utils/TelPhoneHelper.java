/*
 * Places phone calls and reads the call log. call asks PermisstionUtil for the phone permission
 * with empty callbacks. If CALL_PHONE is still missing, it either opens the app's settings page
 * (after an earlier denial) or requests the permission. In the same pass it starts the call
 * intent, and any failure there ends in a toast. getLatestCallTime likewise requests READ_CALL_LOG
 * if missing, then queries the call log and returns the cursor, or null on failure.
 */
package com.bralavio.sanwang.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.raldato.base.helper.ActivityManager;
import com.bralavio.sanwang.application.CatvApplication;

public class TelPhoneHelper {
    private boolean isCalled=false;
    /**
     * Request code for CALL_PHONE; the grant result is delivered to the activity's
     * onRequestPermissionsResult, not to this class.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;

    public static  void  call(Activity activity,String telNumber){
        try {

            PermisstionUtil.requestPermissionOfPhone(activity, new PermisstionUtil.OnPermissionResult() {
                @Override
                public void onFail(int requestCode) {

                }

                @Override
                public void onSuccess(int requestCode) {

                }
            });

            //1 检查是否有某个权限
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                // This returns true after the user has denied the permission without choosing not
                // to be asked again, so the user is sent to the app's details settings instead of
                // another prompt.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        android.Manifest.permission.CALL_PHONE)) {
                    // 是否应该显示权限请求,返回 true
                    // 一般是在拒绝授权时提示用户授权
                    Toast.makeText(activity, "请授权！", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                } else {
                    // 2 请求权限
                    // 第一个参数是当前的 activity
                    // 第二个参数是需要申请的权限
                    // 第三个参数是请求码
                    ActivityCompat.requestPermissions(activity,
                            new String[]{android.Manifest.permission.CALL_PHONE},
                            MY_PERMISSIONS_REQUEST_CALL_PHONE);
                }
            }



        // ACTION_CALL dials immediately; without CALL_PHONE granted, startActivity throws
        // SecurityException, which lands in the catch below and shows the failure toast.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telNumber));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(
                "android.intent.action.CALL");
        activity.startActivity(intent);

        }catch (Exception e){
            Toast.makeText(activity, "呼叫号码失败", Toast.LENGTH_SHORT).show();
        }
    }




    /**
     * Returns date, duration and number for incoming (type 1) and outgoing (type 2) calls to
     * number whose date is greater than startcallTime, both bound as parameters. The caller owns
     * the cursor and must close it; null comes back when the query throws.
     */
    public static Cursor getLatestCallTime(String number,String startcallTime) {
        Cursor cursor=null;
        try {
            ContentResolver contentResolver = CatvApplication.getInstance().getContentResolver();


            if (ActivityCompat.checkSelfPermission(CatvApplication.getInstance(), Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                // The request is made on the activity from ActivityManager.first(), and the query
                // below runs either way.
                ActivityCompat.requestPermissions(ActivityManager.first(), new String[]{Manifest.permission.READ_CALL_LOG}, PermisstionUtil.REQUEST_CODE_PHONE);
            }



            cursor = contentResolver .query(CallLog.Calls.CONTENT_URI,
                    new String[] {CallLog.Calls.DATE,
                            CallLog.Calls.DURATION,CallLog.Calls.NUMBER}, CallLog.Calls.NUMBER + "=? and "
                            + CallLog.Calls.DATE + ">? and "+CallLog.Calls.TYPE+" in(2,1) and "+CallLog.Calls.DURATION+">=0 "  ,
                    new String[] { number,startcallTime }, null);


        } catch (Exception e) {
            Log.e("", e.getMessage());
        }
        return cursor;
    }


}
