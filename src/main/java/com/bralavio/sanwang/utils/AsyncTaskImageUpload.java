/*
 * Uploads files to the server URL from Users on one worker thread, chaining requests so each file
 * is posted from the previous response's onFinish. The worker prepares a Looper, upload advances
 * currentFileIndex and calls post, and the Looper keeps the thread alive while replies arrive on
 * it. A parsed 200 reply is stored in result, and failures go as Messages to updateUIHandler. That
 * handler calls onFail, and finally complete, on the thread that built the task. Optional progress
 * bars, one per file, show each file's upload percentage.
 */
package com.bralavio.sanwang.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.ProgressBar;

import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.bralavio.sanwang.itemData.Users;
import com.bralavio.sanwang.network.NetworkManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpRequest;

import java.io.File;
import java.net.URLEncoder;

/**
 * Uploads its files with one request each, one after another. Every request carries the same
 * parameter JSON, and complete is called after the last file's answer. The three callbacks do
 * nothing unless they are overridden.
 */
public abstract class AsyncTaskImageUpload {
    private TaskThread taskThread;
    /**
     * Overwritten by each file whose 200 reply parses, whether or not the server marked it a
     * success. complete therefore receives the last parsed table. That table may come from an
     * earlier file if later ones failed, and stays null if none parsed.
     */
    public DataTable result;
    protected HttpRequest httpRequest = null;// 请求接口
    private Context context = null;
    private String actionCode;
    private DataCollection params;
    private File[] files = null;
    private ProgressBar[] progressBars;
    /**
     * Starts at -1 so the first upload call moves it to 0. post and onProgress both read it to
     * pick the current file and bar.
     */
    private int currentFileIndex = -1;

    private RequestParams requestParams;
    /**
     * Static, so every instance shares one AsyncHttpClient.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Bound to the constructing thread's Looper, which must exist. Here what 0 is a failure, 1 a
     * success and 2 completion.
     */
    Handler updateUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 0: {
                        // There is no toast and no null replacement here. A null obj, such as an
                        // exception with no message, throws, the catch drops it, and onFail is
                        // skipped.
                        onFail(msg.arg1, msg.obj.toString());
                        break;
                    }
                    case 1: {
                        if (msg.obj != null) {
                            onSuccess((DataTable) msg.obj);
                        } else {
                            onSuccess(null);
                        }
                        break;
                    }
                    case 2: {
                        // Reads result when the message is handled. Nothing writes it after
                        // completion is sent.
                        complete(result);
                        break;
                    }
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * 初始化异步任务
     *
     * @param context
     * @param files
     * @param params
     * @param actionCode
     */
    public AsyncTaskImageUpload(Context context, File[] files, DataCollection params, String actionCode) {
        // Without progress bars, progressBars stays null and onProgress only logs.
        this.context = context.getApplicationContext();
        this.files = files;
        this.params = params;
        this.actionCode = actionCode;
    }

    public AsyncTaskImageUpload(Context context, File[] files, ProgressBar[] progressBars, DataCollection params, String actionCode) {
        this.context = context.getApplicationContext();
        this.files = files;
        // Needs an entry for every file index, since onProgress indexes this array with
        // currentFileIndex.
        this.progressBars = progressBars;
        this.params = params;
        this.actionCode = actionCode;
    }

    /**
     * 执行调用异步请求
     */
    public final AsyncTaskImageUpload execute() {
        try {
            if (NetworkManager.isNetworkConnected(context)) {
                taskThread = new TaskThread();
                taskThread.start();
            } else {
                // Without a network, onFail gets code 500 and an empty text, and complete is not
                // called.
                Message msg = updateUIHandler.obtainMessage(0);
                msg.obj = "";
                msg.arg1 = 500;
                updateUIHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            Log.e("异步任务", e.getMessage());
        }
        return this;
    }

    class TaskThread extends Thread {
        @Override
        public void run() {
            try {
                // The response handler is created on this thread and needs its Looper. loop()
                // keeps the thread running for progress and response callbacks until the last
                // answer.
                if (Looper.myLooper() == null)
                    Looper.prepare();
                upload();
                Looper.loop();
            } catch (Exception e) {
            }
        }
    }

    // 依次上传下一个文件，全部应答后回调 complete
    private void upload() {
        // With 3 files the index goes 0, 1, 2, and the call after the last answer completes. An
        // empty array completes at once with result still null. A null array throws, and run()
        // discards the exception.
        if (currentFileIndex < files.length - 1) {
            currentFileIndex++;
            post();
        } else {
            // Every file has been answered: complete gets the last result and the thread ends.
            updateUIHandler.sendEmptyMessage(2);
            Looper.myLooper().quit();
        }
    }

    private void post() {
        try {
            requestParams = new RequestParams();
            String params = new JSONTools().dataCollectionToJSON(context, actionCode, this.params);

            // No data table is spliced in; the parameter JSON is GBK form-URL-encoded as is.
            params = URLEncoder.encode(params, "gbk");
            requestParams.put("json", params);

            //上传文件
            requestParams.put(files[currentFileIndex].getName(), files[currentFileIndex]);

            // The current file is the only file part, keyed by its name. post returns at once, and
            // the library calls onFinish after onSuccess or onFailure, which chains the next file.
            client.post(Users.getServerUrl(), requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    if (progressBars != null) {
                        // For example, 512 of 2048 bytes gives 512.0 / 2048 * 100 = 25. A
                        // totalSize of 0 gives NaN or Infinity in the double math, which the int
                        // cast turns into 0 or Integer.MAX_VALUE.
                        progressBars[currentFileIndex].setProgress((int) (bytesWritten * 1.0 / totalSize * 100));
                    }
                    Log.e("上传 Progress>>>>>", bytesWritten + " / " + totalSize);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    // A 408 goes to onFail with code 0. Statuses other than 200 and 408 send
                    // nothing, and the chain still moves on.
                    if (statusCode == 408) {
                        Message msg = updateUIHandler.obtainMessage(0);
                        msg.obj = "网络连接超时，请重试";
                        msg.arg1 = 0;
                        updateUIHandler.sendMessage(msg);
                    }
                    if (statusCode == 200) {
                        try {
                            String result = new String(bytes, "GBK");
                            JSONTools tools = new JSONTools();
                            // No message is sent for a stored result; the caller sees it only
                            // through complete.
                            AsyncTaskImageUpload.this.result = tools.jsonToDataTable(result);
                        } catch (Exception e) {
                            // A decode or parse error reports code 200 and leaves result as it
                            // was.
                            Message msg = updateUIHandler.obtainMessage(0);
                            msg.obj = e.getMessage();
                            msg.arg1 = statusCode;
                            updateUIHandler.sendMessage(msg);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    // With an HTTP status, a non-null body replaces the exception text. Status 0
                    // gets a fixed text with code 0. Either way onFinish still runs, so one failed
                    // file does not stop later uploads.
                    String errText = throwable.getMessage();
                    if (statusCode != 0) {
                        if (bytes != null) {
                            errText = new String(bytes);
                        }
                        Message msg = updateUIHandler.obtainMessage(0);
                        msg.obj = errText;
                        msg.arg1 = statusCode;
                        updateUIHandler.sendMessage(msg);
                    }
                    if (statusCode == 0) {
                        Message msg = updateUIHandler.obtainMessage(0);
                        msg.obj = "网络连接已断开或请求超时，请重试";
                        msg.arg1 = 0;
                        updateUIHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onRetry(int i) {
                }

                @Override
                public void onFinish() {
                    // upload either posts the next file or sends completion and quits the Looper.
                    upload(); // 本文件已有应答，上传下一个
                }
            });
        } catch (Exception e) {
            // A request that cannot be built ends the whole chain. The Looper quits, the remaining
            // files are skipped, and completion is not sent.
            Message msg = updateUIHandler.obtainMessage(0);
            msg.obj = e.getMessage();
            msg.arg1 = 0;
            updateUIHandler.sendMessage(msg);
            Looper.myLooper().quit(); // 请求未发出，结束上传线程
        }
    }

    /**
     * 销毁异步任务
     */
    public void destroy() {
        try {
            if (this.taskThread != null) {
                // Only the interrupt flag is set. The Looper and any request in flight are left
                // running.
                this.taskThread.interrupt();
            }
        } catch (Exception e) {
            Log.e("异步任务", e.getMessage());
        }
    }

    /*
     * 返回参数 data:返回数据
     */
    public void onSuccess(DataTable data) throws Exception {

    }

    /*
     * 返回参数:ErrorCode:错误码,ErrorText:错误信息
     */
    public void onFail(int ErrorCode, String ErrorText) throws Exception {

    }

    /**
     * Called on the constructing thread after the last file has had its answer, with result as it
     * stands. It is not called when the network is down or a request cannot be built.
     */
    public void complete(DataTable resultTable) {

    }
}
