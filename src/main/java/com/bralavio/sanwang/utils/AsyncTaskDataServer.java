/*
 * Sends one POST to the server URL from Users, with the action's parameters and a data table
 * merged into a single GBK-encoded JSON field. It reports the parsed reply through onSuccess or
 * onFail. execute starts a worker thread that prepares a Looper, sends the request in post, and
 * loops until the response handler's onFinish quits it. Outcomes travel as Messages to
 * updateUIHandler, which runs the abstract callbacks on the thread that built the task. Without a
 * network, execute reports failure code 500 instead of starting the thread.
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
import cz.msebera.android.httpclient.HttpRequest;

import java.io.File;
import java.net.URLEncoder;

public abstract class AsyncTaskDataServer {
    private TaskThread taskThread;
    protected HttpRequest httpRequest = null;// 请求接口
    private Context context = null;
    private String actionCode;
    private DataCollection params;
    private DataTable datas;
    private File[] files = null;

    private RequestParams requestParams;
    /**
     * Static, so all instances of this class share one AsyncHttpClient and its settings.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Bound to the Looper of the thread that constructs the task, which must have one. what 0
     * carries a parsed DataTable; what 1 carries an error text and a code in arg1.
     */
    Handler updateUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Exceptions from the subclass callbacks are caught and discarded here.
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
                        if (msg.obj == null) {
                            msg.obj = "";
                        }
                        // A toast appears only for code 0 with a non-empty text. The no-network
                        // case has code 500 and a null text, so it reaches onFail(500, "") without
                        // a toast.
                        if (msg.arg1 == 0 && !msg.obj.equals(""))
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
     * @param datas
     * @param params
     * @param actionCode
     */
    public AsyncTaskDataServer(Context context, DataTable datas, DataCollection params, String actionCode) {
        // Keeping the application context means no passed-in Activity is retained.
        this.context = context.getApplicationContext();
        this.datas = datas;
        this.params = params;
        this.actionCode = actionCode;
    }

    /**
     * 执行调用异步请求
     */
    public final AsyncTaskDataServer execute() {
        try {
            if (NetworkManager.isNetworkConnected(context)) {
                taskThread = new TaskThread();
                taskThread.start();
            } else {
                // 无网络时直接回调失败
                Message msg = updateUIHandler.obtainMessage(1);
                // The message is queued, not handled inline, so onFail runs after execute has
                // returned, even on the same thread.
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
            // The response handler is created on this thread and needs its Looper to receive
            // callbacks. loop() keeps the thread running for them until onFinish quits it.
            try {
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
            // The next step drops the last two characters of the parameter JSON, expected to be
            // }}. It appends a comma, the table JSON and }} again, turning ...}} into
            // ...,<table>}}. A parameter text under two characters makes substring throw, which
            // the catch reports with code 0.
            String datas = new JSONTools().dataTableToJSON(this.datas);

            // 将数据表拼接进参数JSON的末尾
            params = params.substring(0, params.length() - 2) + "," + datas + "}}";
            // Form-URL-encoded from GBK bytes, matching the GBK decoding used for the reply.
            params = URLEncoder.encode(params, "gbk");
            requestParams.put("json", params);

            // Returns at once. The library calls onFinish after onSuccess or onFailure, and that
            // is what ends the worker thread.
            client.post(Users.getServerUrl(), requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    // A 408 is reported with code 0, so its text is toasted. Statuses other than
                    // 200 and 408 produce no message and no callback.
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
                                // Only the table is passed on; the server's errcode is not
                                // forwarded on success.
                                Message msg = updateUIHandler.obtainMessage(0);
                                msg.obj = resultTable;
                                updateUIHandler.sendMessage(msg);
                            } else {
                                Message msg = updateUIHandler.obtainMessage(1);
                                msg.obj = tools.message;
                                // A server-side failure carries HTTP status 200 as its code rather
                                // than errcode. onFail therefore gets 200 with the server's
                                // message, and no toast appears.
                                msg.arg1 = statusCode;
                                updateUIHandler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            Message msg = updateUIHandler.obtainMessage(1);
                            msg.obj = e.getMessage();
                            // Decode or parse errors also use code 200.
                            msg.arg1 = statusCode;
                            updateUIHandler.sendMessage(msg);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    // Given an HTTP status, a non-null body replaces the exception text, decoded
                    // with the platform default charset. Status 0 uses a fixed text with code 0,
                    // which is toasted.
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
            // Reached when the request cannot be built or sent. Quitting before run() enters
            // loop() still works, because loop() then returns at once.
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
                // Only the interrupt flag is set. The Looper keeps running and the request is not
                // cancelled, so callbacks can still come back.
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
