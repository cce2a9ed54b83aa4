/*
 * Downloads an APK from the "url" receive parameter into the Downloads folder on external storage,
 * shows its progress, and installs it. Worker threads, meaning the startup check in
 * initVersionUpgrade, DownLoadThread and the thread in setup, never touch views. They post
 * numbered messages to updateUIHandler, which switches the buttons and the progress arc. Whether a
 * file finished downloading is stored through Users.setDownload, keyed by file name. The startup
 * check and stopDownload both read that flag. Installing first checks that the file exists and
 * carries the same signature as the installed app. On Android O and later it then asks for
 * unknown-sources permission before firing an install intent.
 */
package com.bralavio.sanwang.activity.my;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Activity;
import com.raldato.core.helper.File;
import com.raldato.widgets.ESButton;
import com.raldato.widgets.ESTextView;
import com.bralavio.sanwang.R;
import com.bralavio.sanwang.download.Services.DownloadListener;
import com.bralavio.sanwang.download.Services.Downloader;
import com.bralavio.sanwang.itemData.Users;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.loopj.android.http.AsyncHttpClient;

import java.text.DecimalFormat;
import java.util.Arrays;

@SetContentView(R.layout.version_upgrade)
public class VersionUpgrade extends Activity implements View.OnClickListener {
       @BindView(R.id.btnUpdate)
    private ESButton btnUpdate;

    @BindView(R.id.btnSetup)
    private ESButton btnSetup;

    @BindView(R.id.progressView)
    private ArcProgress progressView;//提示信息

    @BindView(R.id.progress_text)
    private ESTextView progress_text;//提示信息

    /**
     * Shared by the unknown-sources settings screen (answered in onActivityResult) and the
     * install-permission request (answered in onRequestPermissionsResult); both answers lead to
     * installApp.
     */
    private final int INSTALL_PACKAGES_REQUESTCODE = 111;

    private static AsyncHttpClient client;
    private Downloader downloader;
    private DownLoadThread downloadThread;
    /**
     * Empty until the startup thread builds it. It is then read by the handler, setup,
     * stopDownload and the Downloader.
     */
    private String saveFilePath = "";
    private DecimalFormat decimalFormat;
    private String URL = "";
    private String tag="VersionUpgrade";
    /**
     * filesize comes from downloader.FILE_SIZE and downsize from each progress message; progress
     * is their percentage.
     */
    private float filesize=0;
    private float downsize=0;
    private float progress=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleText("系统升级");
        this.btnUpdate.setOnClickListener(this);
        this.btnSetup.setOnClickListener(this);

        // The pattern "0." rounds to a whole number and always shows the decimal point. For
        // example, 42.7 becomes "43.", shown as "43.%", which matches the "100.%" text in case 4.
        decimalFormat = new DecimalFormat("0.");
        client = new AsyncHttpClient();
        URL = this.getReceiveDataParams().get("url").getStringValue().toString();

        String[] permissions = new String[] {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

        // Only write access is checked, but read and write are requested together. The reply to
        // request code 1 goes to the superclass, because the override below acts only on
        // INSTALL_PACKAGES_REQUESTCODE.
        if (ActivityCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,permissions, 1);
        }

        // The install button stays hidden until the startup check (code 4) or a finished download
        // (code 3) reveals it.
        this.btnUpdate.setVisibility(android.view.View.VISIBLE);
        this.btnSetup.setVisibility(android.view.View.INVISIBLE);
        initVersionUpgrade();
    }

    /**
     * On a worker thread, builds saveFilePath as SD path + "//" + Download + "//" + file name. It
     * then posts code 4 when the file exists and is recorded complete, code 5 when the file is
     * missing or recorded incomplete, and code 6 when URL is null.
     */
    private void initVersionUpgrade(){
        final VersionUpgrade versionUpgrade = this;
        try{
            Thread upgrade_thread = new Thread(){
                @Override
                public void run() {
                    try {
                        if(URL != null) {
                            // File here is the helper class from com.raldato.core.helper, not
                            // java.io.File.
                            saveFilePath = File.getSDCardPath() + "//" + Environment.DIRECTORY_DOWNLOADS + "//" + getFileName(URL);

                            //判断文件是否存在，如果不存在进行下载！
                            if (!File.exists(saveFilePath)) {
                                //返回错误信息
                                Message msg = updateUIHandler.obtainMessage(5);
                                updateUIHandler.sendMessage(msg);
                            } else {//文件已存在
                                if (Users.getDownload(versionUpgrade, getFileName(URL))) {
                                    //文件完整
                                    Message msg = updateUIHandler.obtainMessage(4);
                                    updateUIHandler.sendMessage(msg);
                                } else {
                                    //返回错误信息
                                    Message msg = updateUIHandler.obtainMessage(5);
                                    updateUIHandler.sendMessage(msg);
                                }
                            }
                        }else{
                                //返回错误信息
                                Message msg = updateUIHandler.obtainMessage(6);
                                updateUIHandler.sendMessage(msg);
                        }
                    }catch (Exception ex){
                        Log.e(tag,ex.getMessage());
                    }
                }
            };
            upgrade_thread.start();
        }catch (Exception ex){
            Log.e(tag,ex.getMessage());
        }
    }

    /**
     * Created in a field initializer on the main thread, so handleMessage runs on the UI thread.
     * Codes: 1 hides both buttons; 2 deletes the file and resets; 3 reports progress; 4 means
     * already downloaded; 5 means ready to download; 6 means bad URL; 7 means bad package.
     */
    Handler updateUIHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    btnUpdate.setVisibility(android.view.View.INVISIBLE);
                    btnSetup.setVisibility(android.view.View.INVISIBLE);
                    break;
                case 2:
                    try{
                        File.delete(saveFilePath);
                        btnUpdate.setVisibility(android.view.View.VISIBLE);
                        btnUpdate.setEnabled(true);
                        btnSetup.setVisibility(android.view.View.INVISIBLE);
                        progressView.setProgress(0);
                    }
                    catch (Exception ex)
                    {}
                    break;
                case 3:
                    try{
                        btnUpdate.setVisibility(android.view.View.INVISIBLE);
                        btnSetup.setVisibility(android.view.View.INVISIBLE);

                        //设置进度条的最大值
                        if (downloader != null) {
                            // When downloader is null, filesize keeps its previous value. With the
                            // initial 0, the float division below gives Infinity or NaN rather
                            // than throwing.
                            progressView.setMax(downloader.FILE_SIZE);
                            filesize = downloader.FILE_SIZE;
                        }

                        downsize=msg.arg1;
                        //计算百分比
                        progress = (downsize/filesize)*100;
                        progress_text.setText(decimalFormat.format(progress)+ "%");

                        //将当前下载的长度设置进度条
                        progressView.setProgress(msg.arg1);
                        // Completion is detected only when the reported size exactly equals the
                        // arc's maximum. It is then recorded as complete, and the update button is
                        // swapped for the install button.
                        if (progressView.getMax() == msg.arg1) {
                            btnUpdate.setEnabled(true);
                            //设置下载模块成功记录
                            Users.setDownload(VersionUpgrade.this, getFileName(URL), true);
                            //下载完毕后，重新指定继续下载按钮可用，继续下载按钮设置不可用
                            btnUpdate.setVisibility(android.view.View.INVISIBLE);
                            btnSetup.setVisibility(android.view.View.VISIBLE);
                        }
                    }catch (Exception ex){
                        Log.e(tag,ex.getMessage());
                    }

                    break;
                case 4:
                    //设置进度条的最大值
                    progressView.setMax(1);
                    progressView.setProgress(1);
                    progress_text.setText("100." + "%");
                    //下载完毕后，重新指定继续下载按钮可用，继续下载按钮设置不可用
                    btnUpdate.setVisibility(android.view.View.INVISIBLE);
                    btnUpdate.setEnabled(true);
                    btnSetup.setVisibility(android.view.View.VISIBLE);
                    break;
                // Visibility of the update button is left unchanged; it is visible from onCreate.
                // The button is simply re-enabled.
                case 5:
                    btnUpdate.setEnabled(true);
                    btnSetup.setVisibility(android.view.View.INVISIBLE);
                    break;
                case 6:
                    //返回错误信息
                    Toast.makeText(VersionUpgrade.this, "无效的下载地址！", Toast.LENGTH_SHORT).show();
                    btnUpdate.setVisibility(android.view.View.VISIBLE);
                    btnUpdate.setEnabled(true);
                    btnSetup.setVisibility(android.view.View.INVISIBLE);
                    break;
                case 7:
                    //返回错误信息
                    progressView.setMax(1);
                    progressView.setProgress(0);
                    Toast.makeText(VersionUpgrade.this, "无效的安装包！", Toast.LENGTH_SHORT).show();
                    btnUpdate.setVisibility(android.view.View.VISIBLE);
                    btnUpdate.setEnabled(true);
                    btnSetup.setVisibility(android.view.View.INVISIBLE);
                    break;
            }
        }
    };

    /**
     * Returns the part after the last "/". split drops trailing empty strings, so "a/b/" gives
     * "b". A string of only slashes gives an empty array, and the resulting index error is caught.
     * That case, like null or empty input, falls back to the package name plus ".apk".
     */
    private String getFileName(String url) {
        String filename = this.getPackageName() +".apk";

        if (url != null && url.length() > 0) {
            try {
                String[] filenames = url.split("/");
                filename = filenames[filenames.length - 1];
            } catch (Exception e) {
            }
        }
        return filename;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This is the return from the unknown-sources settings screen opened by setup().
        if (resultCode == RESULT_OK && requestCode == INSTALL_PACKAGES_REQUESTCODE) {
            // installApp checks again that this file exists and that its signature matches.
            java.io.File compressedFile = new java.io.File(saveFilePath);
            installApp(this, compressedFile);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnUpdate:
                try {
                    btnUpdate.setEnabled(false);
                    // Marks the file incomplete before starting, so an interrupted download is
                    // treated as incomplete by the startup check and by stopDownload.
                    Users.setDownload(this, getFileName(URL), false);

                    if(File.getSDCardPath() == null || File.getSDCardPath().equals("")){
                        Toast.makeText(VersionUpgrade.this, "SDCard路径无效！", Toast.LENGTH_SHORT).show();
                        btnUpdate.setEnabled(true);
                        break;
                    }

                    btnUpdate.setText("正在开始升级...");

                    // A thread starts only once, so a press after an earlier download has ended gets
                    // a new thread and a new downloader.
                    if( downloadThread == null || downloadThread.getState() == Thread.State.TERMINATED ) {
                        downloader = null;
                        downloadThread = new DownLoadThread();
                    }

                    // Calling start() on a thread that has already started throws
                    // IllegalThreadStateException, which the surrounding catch absorbs.
                    downloadThread.start();
                } catch (Exception ex) {
                }
                break;
            case R.id.btnSetup:
                try {
                    this.setup();
                } catch (Exception ex) {
                }
                break;
        }
    }

    /**
     * Runs on a worker thread. If the file exists and its signature matches, it installs directly
     * below O, or on O and later when installs from this app are allowed. Otherwise on O and later
     * it asks for that permission. A missing or mismatched file, or any exception, clears the
     * completion flag, deletes the file and posts code 7.
     */
    private void setup(){
        final VersionUpgrade versionUpgrade = this;
        try{
            Thread setup_thread = new Thread(){
                @Override
                public void run() {
                    try {
                        java.io.File compressedFile = new java.io.File(saveFilePath);
                        if (File.exists(saveFilePath) && hasSameSignature(versionUpgrade, compressedFile)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                if (getPackageManager().canRequestPackageInstalls()) {
                                    //有安装权限
                                    installApp(versionUpgrade, compressedFile);
                                } else {
                                    //没有安装权限
                                    Uri packageURI = Uri.parse("package:" + getPackageName()); //注意这里的“package”也是固定的写法

                                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);

                                    // The settings screen and the permission request both use the
                                    // same request code; an approval from either one leads to
                                    // installApp.
                                    versionUpgrade.startActivityForResult(intent, INSTALL_PACKAGES_REQUESTCODE);

                                    ActivityCompat.requestPermissions(versionUpgrade, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, INSTALL_PACKAGES_REQUESTCODE);
                                }
                            } else {
                                //有安装权限
                                installApp(versionUpgrade, compressedFile);
                            }
                        }else{
                            Users.setDownload(versionUpgrade, getFileName(URL), false);
                            File.delete(saveFilePath);

                            Message msg = updateUIHandler.obtainMessage(7);
                            updateUIHandler.sendMessage(msg);
                        }
                    }catch (Exception ex){
                        try{
                            Users.setDownload(versionUpgrade, getFileName(URL), false);
                            File.delete(saveFilePath);

                            Message msg = updateUIHandler.obtainMessage(7);
                            updateUIHandler.sendMessage(msg);
                        }catch (Exception ex2){
                            Log.e(tag,ex2.getMessage());
                        }
                    }
                }
            };

            setup_thread.start();
        }catch(Exception ex){
            Toast.makeText(this, "安装失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns without any message on a null file, a missing file or a signature mismatch. From
     * Android N on, the file is exposed through FileProvider under packageName + ".fileProvider"
     * with a read grant. setFlags replaces any earlier flags, so that branch carries only the
     * grant. Earlier versions use a plain file URI with NEW_TASK.
     */
    public void installApp(Context context, java.io.File compressedFile) {
        if (compressedFile == null) {
            return;
        }
        if (!compressedFile.exists()) {
            return;
        }
        if (!hasSameSignature(context, compressedFile)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //同样的参数，这个表示安装本应用
            Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", compressedFile);

            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(compressedFile), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    /**
     * Arrays.equals needs the same number of signatures in the same order. An unreadable archive,
     * an archive with no signatures, or any exception counts as a mismatch.
     */
    private boolean hasSameSignature(Context context, java.io.File apk) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    //退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled here; repeats from a held key go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            //确定按键逻辑
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void onBack() {
        stopDownload();
        this.finish();
    }

    /**
     * Deletes the file when it is not recorded as complete, pauses the downloader and interrupts
     * the thread. Setting both references to null makes the next update press build a fresh pair.
     */
    private void stopDownload() {
        try {
            if (downloader != null) {
                if (!Users.getDownload(this, getFileName(URL))) {
                    //文件未下载完整，直接删除文件
                    File.delete(saveFilePath);
                }

                downloader.pause();
                downloader = null;
            }

            if( downloadThread != null) {
                downloadThread.interrupt();
                downloadThread = null;
            }
        } catch (Exception ex) {
            Log.e(tag,ex.getMessage());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An approval of the install permission proceeds straight to installApp on the saved path.
        if (requestCode == INSTALL_PACKAGES_REQUESTCODE) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    java.io.File compressedFile = new java.io.File(saveFilePath);
                    installApp(this, compressedFile);
                }
            }
        }
    }

    /**
     * Creates the Downloader when there is none and attaches the listener at that point, so no
     * downloader gets the listener twice.
     */
    class DownLoadThread extends Thread {
        @Override
        public void run() {
            try {
                if (downloader == null) {
                    downloader = new Downloader(URL,saveFilePath, VersionUpgrade.this);
                    downloader.addDownloadListener(downloadListener);
                }

                // The transfer runs on this thread; progress reaches the UI only through
                // downloadListener, and any exception here is swallowed.
                downloader.download();
            } catch (Exception x) {
            }
        }
    }

    /**
     * Sends each reported size as arg1 of code 3. Case 3 treats it as bytes received so far and
     * compares it with FILE_SIZE to detect completion.
     */
    DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void down(int size) {
            Message msg = updateUIHandler.obtainMessage(3);
            msg.arg1 = size;
            updateUIHandler.sendMessage(msg);//向Handler发送消息,更新UI
        }
    };
}
