/*
 * Abstract base for sending a form POST to the server URL from Users, either once or repeatedly
 * every `time` seconds, and handing the parsed result to a subclass through onSuccess or onFail.
 * execute() creates an UpdateUIHandler bound to the Looper of the calling thread, then starts a
 * TaskThread that calls post(). post() builds the form body and enqueues it on OkHttp. The OkHttp
 * callbacks run off the caller's thread, so they only send Messages: what=0 carries a DataTable
 * and what=1 carries an error text and code. The handler turns those into onSuccess or onFail
 * calls on the thread that called execute(). destroy() clears queued messages and interrupts the
 * thread.
 */
package com.bralavio.sanwang.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.raldato.core.helper.Basic;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.bralavio.sanwang.itemData.Users;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class AsyncTaskServer {

    private OkHttpClient httpClient=null;
    private TaskThread taskThread;		//异步处理线程
	private UpdateUIHandler updateUIHandler;	//用于更新UI的Handler
	private DataCollection params = null;   // 输入参数
	private Context context;
	private String actionCode;
	/**
	 * Interval in seconds between repeated posts; 0 means a single request.
	 */
	private int time = 0;
	private boolean showMessage = false;
	private String net_error = "网络连接错误，请检查网络连接及设置！";	//网络异常出错信息

    private static int maxConnNum = 4000; // 最大连接数,设置连接总数
    private static int maxPerRoute = 1500; // 路由基数，每个route可并发的连接数
    private static int socketTimeout = 1000; // 读取数据超时时间
    private static int connectTimeout = 2000; // 连接超时

	/**
	 * 返回的请求的序列号
	 * */
	public String netSeqNo = null;
	/**
     * 异步方式执行请求
     */
    public AsyncTaskServer(Context context, DataCollection params, String actionCode) {
    	this.context = context;
    	this.params = params;
		this.actionCode = actionCode;
		// Each instance builds its own client with a 5 s connect timeout and 1 s read and write
		// timeouts.
		httpClient = new OkHttpClient.Builder()
				.connectTimeout(5000L, TimeUnit.MILLISECONDS)
				.readTimeout(1000L, TimeUnit.MILLISECONDS)
				.writeTimeout(1000L, TimeUnit.MILLISECONDS)
				.build();
    }

	/**
	 * 异步方式定时执行请求（time为间隔秒数）
	 */
	public AsyncTaskServer(Context context, DataCollection params, String actionCode, int time) {
		this.context = context;
		this.params = params;
		this.actionCode = actionCode;
		this.time = time;
		httpClient = new OkHttpClient.Builder()
				.connectTimeout(5000L, TimeUnit.MILLISECONDS)
				.readTimeout(1000L, TimeUnit.MILLISECONDS)
				.writeTimeout(1000L, TimeUnit.MILLISECONDS)
				.build();
	}

	/**
	 * 异步方式执行请求(带数据提示)
	 */
    public AsyncTaskServer(Context context, DataCollection params, String actionCode, boolean showMessage) {
		try
    	{
			this.context = context;
			this.params = params;
			this.actionCode = actionCode;
			this.showMessage = showMessage;
			httpClient = new OkHttpClient.Builder()
					.connectTimeout(5000L, TimeUnit.MILLISECONDS)
					.readTimeout(1000L, TimeUnit.MILLISECONDS)
					.writeTimeout(1000L, TimeUnit.MILLISECONDS)
					.build();
		}
		catch(Exception e)
		{
			Log.e("AsyncTaskServer", e.getMessage());
		}
    }
	
	/*
	 * 异步执行请求方法
	 * */
	public final AsyncTaskServer execute()
	{
		try
		{
			// The Handler is created here rather than in the constructor so it binds to the Looper
			// of whichever thread calls execute(). That thread needs a Looper; otherwise the
			// constructor throws, the catch below only logs it, and no thread starts.
			this.updateUIHandler = new UpdateUIHandler(this, context);	//创建更新UI的Handler对象
	        this.taskThread = new TaskThread(this);
	        this.taskThread.start();
		}
		catch(Exception e)
		{
			Log.e("异步任务", e.getMessage());
		}
        // Returning this lets the caller keep the reference needed for destroy().
        return this;
	}
	
	/*
	 * 执行请求方法
	 * */
	public void post(){
		try {
			FormBody.Builder builder = new FormBody.Builder();
			// When params is null the body is empty, because the fixed user and device fields are
			// added only inside this block.
			if(this.params != null) {
			    for(Data item : this.params) {
			            // A null value is sent as an empty string. Any other value is passed
			            // through Basic.encode twice.
			            if(item.getStringValue() != null)
							builder.add(item.getName(), Basic.encode(Basic.encode(item.getStringValue())));
			            else
							builder.add(item.getName(), "");
					}
	            // The fixed fields come after the caller's fields; pdabusstype carries actionCode.
	            builder.add("phone", Basic.encode(Basic.encode(Users.getPhone(context))));
	            builder.add("operno", Basic.encode(Basic.encode(Users.getOperNo(context))));
	            builder.add("pdano", Basic.encode(Basic.encode(Users.getDeviceNo(context))));
	            builder.add("pdabusstype", Basic.encode(Basic.encode(actionCode)));
				builder.add("devicebrand", Basic.encode(Basic.encode(SystemUtil.getDeviceBrand())));
				builder.add("model", Basic.encode(Basic.encode(SystemUtil.getSystemModel())));
				builder.add("systemversion", Basic.encode(Basic.encode(SystemUtil.getSystemVersion())));
				builder.add("version", Basic.encode(Basic.encode(Version.getVersionName(context))));

	        }

			FormBody body = builder.build();
			Request request = new Request.Builder()
					.url(Users.getServerUrl())
					.header("Content-Type","application/json; charset=UTF-8")
					.post(body)
					.build();
			// enqueue returns at once and the callbacks run on OkHttp's own threads. That is why
			// they report through the handler instead of calling onSuccess or onFail directly.
			httpClient.newCall(request).enqueue( new Callback() {

				@Override
				public void onFailure(Call call, IOException e) {

					// A transport failure, such as a connect or read timeout, reaches onFail as
					// code 0 with an empty message.
					if (updateUIHandler != null) {
						Message msg = updateUIHandler.obtainMessage(1);
						msg.obj = null;
						msg.arg1 = 0;
						updateUIHandler.sendMessage(msg);

					}

				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
				    int status_code = response.code();
				    Log.i("xxx","1、连接的消息" + response.message());
					if(response.isSuccessful()) {

						//成功的时候处理


						if (status_code == 408) {	// 网络连接超时
                            Message msg = updateUIHandler.obtainMessage(1);
                            msg.obj = null;
                            msg.arg1 = 0;
                            updateUIHandler.sendMessage(msg);

						}

						if (status_code == 200) {
							try {
								// The whole body is read into memory and decoded as GBK before it
								// is parsed.
								String body = new String(response.body().bytes(), "GBK");

								JSONTools jsonTools = new JSONTools();
								// Besides the table, the parse fills the success flag, message,
								// errcode and netSeqNo that are read below.
								DataTable dt = jsonTools.jsonToDataTable(body);
								Log.e("消息",jsonTools.message);
								// netSeqNo is stored before the message is sent, so onSuccess and
								// onFail can already read it.
								netSeqNo = jsonTools.netSeqNo; // 把返回的序列号保存起来

								if (jsonTools.success) {

									// On success the errcode travels in arg1, but the handler
									// passes only the table on.
									Message msg = updateUIHandler.obtainMessage(0);
									msg.obj = dt;
									msg.arg1 = jsonTools.errcode;
									updateUIHandler.sendMessage(msg);

								}
								else
								{
									// A server-reported failure gives onFail the server's message
									// text and errcode.
									Message msg = updateUIHandler.obtainMessage(1);
									msg.obj = jsonTools.message;
									msg.arg1 = jsonTools.errcode;
									updateUIHandler.sendMessage(msg);
								}

							}
							catch (Exception e) {
								// A decoding or parsing exception is reported as the generic
								// failure, code 0 with no text.
								Message msg = updateUIHandler.obtainMessage(1);
                                msg.obj = null;
                                msg.arg1 = 0;
                                updateUIHandler.sendMessage(msg);
							}

						}


					}
					else {
						//网络错误的时候
						if (status_code != 0 && status_code != 408) {

							// The three conditions split unsuccessful codes into non-0/non-408, 0
							// and 408. Each such response therefore sends exactly one failure
							// message; a 500, for example, takes this branch.
							Message msg = updateUIHandler.obtainMessage(1);
                            msg.obj = null;
                            msg.arg1 = 0;
                            updateUIHandler.sendMessage(msg);

						}// 数据传输出错
						if (status_code == 0) {


							Message msg = updateUIHandler.obtainMessage(1);
                            msg.obj = null;
                            msg.arg1 = 0;
                            updateUIHandler.sendMessage(msg);

						}


						if (status_code == 408) {	// 网络连接超时


							Message msg = updateUIHandler.obtainMessage(1);
                            msg.obj = null;
                            msg.arg1 = 0;
                            updateUIHandler.sendMessage(msg);

						}// 网络连接超时
					}



				}
			});

		}
		catch(Exception e)
		{
				// post() runs on TaskThread, so even a synchronous failure while building the
				// request is delivered through the handler.
				Message msg = updateUIHandler.obtainMessage(1);
				msg.obj = null;
				msg.arg1 = 0;
				updateUIHandler.sendMessage(msg);

		}
	}
	
	/**
	 * 用完后释放
	 * */
	public void destroy()
	{try
	{
		// Nulling context means any later post() in the repeating loop passes a null context to
		// Users and Version.
		this.context = null;
		
		// Removes messages that are already queued, so callbacks pending at this point never run.
		if(this.updateUIHandler != null)
			this.updateUIHandler.removeCallbacksAndMessages(null);
		// The interrupt makes Thread.sleep in the repeating loop throw InterruptedException. run()
		// catches it and returns, which ends the loop.
		if(this.taskThread != null)
			this.taskThread.interrupt();	// 结束定时执行的循环
	}
	catch(Exception e)
	{
		Log.e("异步任务", e.getMessage());
	}
	}
	
	/**
	 * 获取当前所用的参数
	 * */
	public DataCollection getParams()
	{
		return this.params;
	}
	
	/**
	 * 执行请求出错时的回调函数
	 * */
	public abstract void onFail(int errorCode, String message) throws Exception;

	/**
	 * 执行请求成功时的回调函数
	 * */
	public abstract void onSuccess(DataTable resultDataTable) throws Exception;

	
	/**
	 * 执行请求的异步线程
	 * */
	static class TaskThread extends Thread
	{
		AsyncTaskServer asyncTaskServer;
		
		public TaskThread(AsyncTaskServer asyncTaskServer)
		{
			this.asyncTaskServer = asyncTaskServer;
		}
		
		@Override
		public void run() {
			try
			{
				// Prepares a Looper on this worker thread if it has none yet.
				if(Looper.myLooper() == null)
					Looper.prepare();
				
				if(asyncTaskServer != null)
                {
                    // With a nonzero time the loop only ends by exception. For example, time=30
                    // posts, sleeps 30000 ms, and posts again; post() only enqueues, so the period
                    // stays close to 30 s.
                    if (asyncTaskServer.time != 0) {
                        while (true) {
                            asyncTaskServer.post();
                            Thread.sleep(asyncTaskServer.time * 1000);
                        }
                    }
                    // Reached only when time is 0, giving a single request.
                    asyncTaskServer.post();
                }
				// Because quit() is called before loop(), loop() returns at once and the thread
				// ends right after the single request is enqueued.
				Looper.myLooper().quit();	// 请求已交给OkHttp，本线程无事可做
				Looper.loop();
			}
			catch(Exception e)
			{
				
			}
		}
	}

	/**
	 * 用于UI更新的Handler
	 * */
	private static class UpdateUIHandler extends Handler
	{
		private Context context;
		
		/**
		 * Holds a strong reference, so the task stays reachable while messages for it are queued.
		 */
		private final AsyncTaskServer asyncTaskServer;
		
		public UpdateUIHandler(AsyncTaskServer asyncTaskServer, Context context)
		{
			this.asyncTaskServer = asyncTaskServer;

			this.context = context;
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Exceptions thrown by onSuccess or onFail are caught and dropped. The finally block
			// clears context after every handled message.
			try {
				switch (msg.what) {
					case 0:
						if (asyncTaskServer == null)
							break;
						// A success message with no table still calls onSuccess(null). Otherwise
						// the callback gets the table's clone().
						if (msg.obj == null) {
							asyncTaskServer.onSuccess(null);
						} else {

							DataTable dataTable = (DataTable) ((DataTable) msg.obj).clone();
							asyncTaskServer.onSuccess(dataTable);
						}
						break;
					case 1:
						// A null text becomes "", so onFail always receives a non-null message. A
						// network failure, for example, arrives as onFail(0, "").
						if (msg.obj == null)
							msg.obj = "";

						if (asyncTaskServer != null)
							asyncTaskServer.onFail(msg.arg1, msg.obj.toString());
						break;
					default:
						break;
				}

			} catch (Exception e) {

			} finally {
				this.context = null;
			}
		}

	}
	

}
