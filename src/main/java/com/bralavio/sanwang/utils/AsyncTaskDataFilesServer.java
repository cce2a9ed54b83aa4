/*
 * Sends one POST to the server URL from Users and reports the parsed reply through onSuccess or
 * onFail. The request carries the action's parameters and a data table merged into one GBK-encoded
 * JSON field, plus each given file as its own part. execute starts a worker thread that prepares a
 * Looper, builds and sends the request in post, and keeps looping until the response handler's
 * onFinish quits it. The response callbacks pass their outcome as Messages to updateUIHandler,
 * which calls the abstract callbacks on the thread that created the task.
 */
package com.bralavio.sanwang.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.bralavio.sanwang.itemData.Users;
import com.bralavio.sanwang.network.NetworkManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.net.URLEncoder;

public abstract class AsyncTaskDataFilesServer {
    private TaskThread taskThread;
    private Context context = null;
    private String actionCode;
    private DataCollection params;
    private DataTable datas;
    private File[] files = null;

    private RequestParams requestParams;
    /**
     * Static, so every instance of this class sends through the same AsyncHttpClient and its
     * settings.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Created without a Looper argument while the task is constructed, so it binds to the
     * constructing thread's Looper, which must exist, and onSuccess and onFail run there. what 0
     * carries a parsed DataTable in obj; what 1 carries an error text in obj and a code in arg1.
     */
    Handler updateUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Exceptions thrown by the subclass callbacks are caught and dropped here, so they
            // never reach the Looper.
            try {
                switch (msg.what) {
                    case 0: {
                        if (msg.obj != null) {
                            onSuccess((DataTable) msg.obj);
                        } else {
                            onSuccess(null);
                        }
                        break;
                    }
                    case 1: {
                        // A null text becomes an empty string, so onFail never receives null. Code
                        // 0 marks the timeout, lost-connection and request-building cases, and
                        // these also show the text as a toast, even when it is empty.
                        if (msg.obj == null) {
                            msg.obj = "";
                        }
                        if (msg.arg1 == 0)
                            Util.toastShow(context, msg.obj.toString());
                        onFail(msg.arg1, msg.obj.toString());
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
     * @param datas
     * @param params
     * @param actionCode
     */
    public AsyncTaskDataFilesServer(Context context, File[] files, DataTable datas, DataCollection params, String actionCode) {
        // Only the application context is kept, so the task holds no reference to an Activity that
        // was passed in.
        this.context = context.getApplicationContext();
        this.files = files;
        this.datas = datas;
        this.params = params;
        this.actionCode = actionCode;
    }

    /**
     * 执行调用异步请求
     */
    public final AsyncTaskDataFilesServer execute() {
        try {
            // With no network nothing starts and neither callback is called.
            if (NetworkManager.isNetworkConnected(context)) {
                taskThread = new TaskThread();
                taskThread.start();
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
                // The response handler is created on this thread, so the thread needs a Looper to
                // receive its callbacks. loop() then keeps the thread running for them until
                // onFinish quits it.
                if (Looper.myLooper() == null)
                    Looper.prepare();
                post();
                Looper.loop();
            } catch (Exception e) {
            }
        }
    }

    private void post() {
        try {
            requestParams = new RequestParams();
            String params = new JSONTools().dataCollectionToJSON(context, actionCode, this.params);
            // The splice below assumes the parameter JSON ends in two closing braces. It drops
            // them, appends a comma and the table JSON, then closes again, so a text ending in
            // ...}} becomes ...,<table>}}, with the table inside the innermost object. A text
            // shorter than two characters throws, and the catch below reports it.
            String datas = new JSONTools().dataTableToJSON(this.datas);

            // 将数据表拼接进参数JSON的末尾
            params = params.substring(0, params.length() - 2) + "," + datas + "}}";
            // The whole JSON is form-URL-encoded from its GBK bytes, which matches the GBK
            // decoding of the reply.
            params = URLEncoder.encode(params, "gbk");
            requestParams.put("json", params);

            //上传文件
            if (files != null && files.length > 0) {
                // Each file's part is keyed by its file name. A null or empty array sends only the
                // json field.
                for (File file : files) {
                    requestParams.put(file.getName(), file);
                }
            }

            // post returns at once. The outcome arrives through this handler, and the library
            // calls onFinish after onSuccess or onFailure.
            client.post(Users.getServerUrl(), requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    // A 408 here is reported with code 0, so its fixed text is toasted. Statuses
                    // other than 200 and 408 send no message, and neither callback runs.
                    if (statusCode == 408) {
                        Message msg = updateUIHandler.obtainMessage(1);
                        msg.obj = "网络连接超时，请重试";
                        msg.arg1 = 0;
                        updateUIHandler.sendMessage(msg);
                    }
                    if (statusCode == 200) {
                        try {
                            String result = new String(bytes, "GBK");
                            JSONTools tools = new JSONTools();
                            DataTable resultTable = tools.jsonToDataTable(result);
                            if (tools.success) {
                                Message msg = updateUIHandler.obtainMessage(0);
                                msg.obj = resultTable;
                                // The server's errcode rides in arg1, but handleMessage ignores
                                // arg1 for successes.
                                msg.arg1 = tools.errcode;
                                updateUIHandler.sendMessage(msg);
                            } else {
                                Message msg = updateUIHandler.obtainMessage(1);
                                msg.obj = tools.message;
                                // A server-side failure uses errcode as its code, so an errcode of
                                // 0 also shows a toast.
                                msg.arg1 = tools.errcode;
                                updateUIHandler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            Message msg = updateUIHandler.obtainMessage(1);
                            msg.obj = e.getMessage();
                            // Decode or parse errors carry status 200 as their code, so they show
                            // no toast.
                            msg.arg1 = statusCode;
                            updateUIHandler.sendMessage(msg);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    // When there is an HTTP status, a response body replaces the exception text if
                    // present. That body is decoded with the platform default charset. Status 0
                    // gets a fixed text and code 0.
                    String errText = throwable.getMessage();
                    if (statusCode != 0) {
                        if (bytes != null) {
                            errText = new String(bytes);
                        }
                        Message msg = updateUIHandler.obtainMessage(1);
                        msg.obj = errText;
                        msg.arg1 = statusCode;
                        updateUIHandler.sendMessage(msg);
                    }
                    if (statusCode == 0) {
                        Message msg = updateUIHandler.obtainMessage(1);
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
                    Looper.myLooper().quit(); // 应答已处理，结束请求线程
                }
            });
        } catch (Exception e) {
            // If building or sending throws, the failure goes out with code 0. The Looper is quit
            // here because this happens before run() reaches loop(), and a Looper quit that early
            // makes loop() return at once.
            Message msg = updateUIHandler.obtainMessage(1);
            msg.obj = e.getMessage();
            msg.arg1 = 0;
            updateUIHandler.sendMessage(msg);
            Looper.myLooper().quit(); // 请求未发出，结束请求线程
        }
    }

    /**
     * 销毁异步任务
     *
     */
    public void destroy() {
        try {
            if (this.taskThread != null) {
                // This only sets the worker's interrupt flag. Nothing here quits its Looper or
                // cancels the request, so callbacks can still arrive.
                this.taskThread.interrupt();
            }
        } catch (Exception e) {
            Log.e("异步任务", e.getMessage());
        }
    }

    /*
     * 返回参数 data:返回数据
     */
    public abstract void onSuccess(DataTable data) throws Exception;

    /*
     * 返回参数:ErrorCode:错误码,ErrorText:错误信息
     */
    public abstract void onFail(int ErrorCode, String ErrorText) throws Exception;
}
