/*
 * Runs the login screen: it fills the user name and password fields from stored values, requests
 * phone permission, and on a launch where that permission is already granted, it stores the device
 * number, checks for a new version and uploads any stored crash log. updateCrash reads the crash
 * file through ReadTxtFile into the shared newList, and submitLog sends its lines as named fields
 * and deletes the file once the server accepts them. Tapping the login button runs validator and
 * then login, which hands the typed credentials and the device number to Register.
 */
package com.bralavio.sanwang.activity.login;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Activity;
import com.raldato.core.helper.ToastHelper;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.widgets.ESTextBox;
import com.bralavio.sanwang.R;
import com.bralavio.sanwang.action.ActionType;
import com.bralavio.sanwang.itemData.Users;
import com.bralavio.sanwang.utils.AsyncTaskServer;
import com.bralavio.sanwang.utils.ExceptionHandler;
import com.bralavio.sanwang.utils.PermisstionUtil;
import com.bralavio.sanwang.utils.Register;
import com.bralavio.sanwang.utils.SystemUtil;
import com.bralavio.sanwang.utils.Util;
import com.bralavio.sanwang.utils.Version;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

@SetContentView(R.layout.login)
public class Login extends Activity implements View.OnClickListener {

    @BindView(R.id.userName)
    private ESTextBox userName;
    @BindView(R.id.password)
    private ESTextBox password;

    @BindView(R.id.btnLogin)
    private Button btnLogin;

    private String tag = "Login";
    private TelephonyManager telephony;// 获取手机相关信息
    /**
     * Rebuilt on every ReadTxtFile call, with one entry per file line and a newline added to each;
     * because it is static, all Login instances share it.
     */
    private static List newList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // A screen brought back to the front from an existing task is closed at once, before
            // the rest of the setup runs.
            if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                //如果Activity是被带到前台的
                finish();
                return;
            }
            try {
                btnLogin.setOnClickListener(this);
                PermisstionUtil.requestPermissionOfPhone(Login.this, new PermisstionUtil.OnPermissionResult() {
                    @Override
                    public void onSuccess(int requestCode) {
                        ToastHelper.toastShow(Login.this, "权限请求成功");
                    }

                    @Override
                    public void onFail(int requestCode) {
                        ToastHelper.toastShow(Login.this, "权限请求失败");
                    }
                });
                telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                setUINavigationBarVisibility(View.GONE);
                setTitleText("");
                setUINavigationBarBackgroundColor(getResources().getColor(R.color.system_color), true);

                // Prefill comes from stored values; the operator number saved by MyInputNumber
                // shows up here as the user name.
                userName.setText(Users.getOperNo(this));
                password.setText(Users.getPassword(this));

                // The permission request above is issued just before this check, so when
                // READ_PHONE_STATE isn't granted yet, the device number, version check and crash
                // upload are all skipped for this launch and run only on a later onCreate that
                // finds the permission granted.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // Stored here so that login can send it as deviceno.
                Users.setDeviceNo(this,  SystemUtil.getIMEI(this));
                Version v = new Version(this, Version.TYPE_AUTO);
                v.checkVersion();
                // Runs on every launch that gets this far, so a crash file left behind by a failed
                // upload is sent again.
                updateCrash();


            } catch (Exception ex) {

                Log.e("初始化错误", ex.getMessage());

            }
        } catch (Exception ex) {
            Log.e("消息错误", ex.getMessage());

        }

    }

    /**
     * 上传错误日志
     */
    private void updateCrash() {
        try {


            // A missing crash file ends in ReadTxtFile's FileNotFoundException branch, so nothing
            // is sent.
            ReadTxtFile(ExceptionHandler.getInstance().getCrashFile());


        } catch (Exception ex) {
            Log.e("" ,ex.getMessage());
        }
    }
    /**
     * Reads the file line by line into newList and calls submitLog only when at least one line was
     * read; a directory or a read error is only logged. It returns the file's path whatever
     * happened.
     */
    private String ReadTxtFile(File childFile){
        String path = childFile.getPath();
        newList = new ArrayList();
        // 打开文件
        File file = new File(path);
        // 如果path是传递过来的参数，可以做一个非目录的判断
        if (file.isDirectory())
        {
            Log.d("TestFile", "The File doesn't not exist.");
        }
        else
        {
            try
            {
                InputStream instream = new FileInputStream(file);
                InputStreamReader inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line = "";
                // 分行读取
                while (( line = buffreader.readLine()) != null) {
                    // Each stored line keeps a trailing newline, so the five header fields built
                    // in submitLog end with one too.
                    newList.add(line+ "\n");
                }
                instream.close();
                if (newList != null && newList.size()>0){
                    submitLog(newList,childFile);
                }
            }
            catch (FileNotFoundException e)
            {
                Log.d("TestFile", "The File doesn't not exist.");
            }
            catch (IOException e)
            {
                Log.d("TestFile", e.getMessage());
            }
        }
        return childFile.getPath();
    }


    /**
     * Maps the first five lines, in order, to device name, app version, time, device type and
     * Android version, and joins the later lines into exception with a ';' after each one. A list
     * of fewer than five lines makes list.get throw, the catch below logs it, and nothing is sent.
     */
    private void submitLog(List list,final File file) {

        try {

            DataCollection data = new DataCollection();
            data.add(new Data("devicename", list.get(0)));
            data.add(new Data("apkversion", list.get(1)));
            data.add(new Data("time", list.get(2)));
            data.add(new Data("devicetype", list.get(3)));
            data.add(new Data("android", list.get(4)));
            StringBuffer sb = new StringBuffer();
            if (list.size() > 25) {
                for (int i=5;i<24;i++){
                    sb.append(list.get(i).toString() + ";");
                }
            } else {
                for (int i=5;i<list.size();i++){
                    sb.append(list.get(i).toString() + ";");
                }

            }
            data.add(new Data("exception",sb));
                new AsyncTaskServer(this, data, ActionType.es上传错误日志) {
                    @Override
                    public void onSuccess(DataTable result) throws Exception {


                        // The file is deleted only on success, so after a failed upload it stays
                        // in place and the next updateCrash sends it again.
                        file.delete();
                        Log.e("上传日志:::", "成功");
                    }

                    @Override
                    public void onFail(int errorCode, String errorMessage) throws Exception {
                        Log.e("上传日志:::", "失败");
                    }


                }.execute();


        } catch (Exception ex) {
            Log.e("上传错误日志", ex.getMessage());
        }


    }


    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btnLogin) {
            // validator comes from the base Activity; when it fails, nothing is sent.
            if (validator()) {
                login();
            } else {
                return;
            }
        }
    }


    /**
     * 执行登录事件
     */
    private void login() {
        try {
            DataCollection inParam = new DataCollection();
            // The same trimmed user name goes out under both operno and username, and the
            // untrimmed password goes out under both operpasswd and password.
            inParam.add(new Data("operno", userName.getText().toString().trim()));
            inParam.add(new Data("username", userName.getText().toString().trim()));
            inParam.add(new Data("operpasswd", password.getText()));
            inParam.add(new Data("password", password.getText()));
            inParam.add(new Data("accessid", Util.getAccessID()));
            inParam.add(new Data("secretkey", Util.getSecretKey()));
            inParam.add(new Data("tokenid", "1111111"));
            inParam.add(new Data("deviceno",Users.getDeviceNo(this)));
            // Register takes over the request from here; any exception thrown while building or
            // starting it only shows a failure toast.
            Register register = new Register(this,inParam);

           register.login();

        } catch (Exception ex) {

            Util.toastShow(this, "登录失败");

        }
    }

    /**
     * 服务测试服务
     */
    private void netConnectStatus() {

        // Device time taken before the request starts.
        final long s = System.currentTimeMillis();

        new AsyncTaskServer(this, new DataCollection(), ActionType.es服务测试) {


            @Override
            public void onSuccess(DataTable result) throws Exception {

                // The elapsed time is this first cell of the first row minus s, so it is a real
                // millisecond count only when the server returns a millisecond timestamp on the
                // same clock as the device; a non-numeric value makes parseLong throw out of
                // onSuccess.
                long e = Long.parseLong(result.get(0).get(0).getValue().toString());

                Log.e("服务响应:", "连接成功，耗时" + (e - s) + "毫秒");
                ToastHelper.toastShow(Login.this, "连接成功，耗时" + (e - s) + "毫秒");


            }

            @Override
            public void onFail(int errorCode, String errorMessage) throws Exception {
                Log.e("测试请求:", "失败");
                ToastHelper.toastShow(Login.this, "连接失败！");

            }

        }.execute();
    }

    /**
     * 参数收集
     */
    private DataCollection collect() {
        // Builds the same parameters as login without sending them; if one add throws, the entries
        // added so far are still returned.
        DataCollection data = new DataCollection();

        try {
            data.add(new Data("operno", userName.getText().toString().trim()));
            data.add(new Data("username", userName.getText().toString().trim()));
            data.add(new Data("operpasswd", password.getText()));
            data.add(new Data("password", password.getText()));
            data.add(new Data("accessid", Util.getAccessID()));
            data.add(new Data("secretkey", Util.getSecretKey()));
            data.add(new Data("tokenid", "1111111"));
            data.add(new Data("deviceno",Users.getDeviceNo(this)));

        } catch (Exception ex) {
            Log.e(tag, ex.getMessage());
        }
        return data;
    }


}
