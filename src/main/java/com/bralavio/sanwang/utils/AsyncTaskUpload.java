/*
 * Abstract base for uploading files plus form fields as a multipart POST to the server URL, then
 * delivering the parsed reply to onSuccess or onFail. execute() creates the UpdateUIHandler on the
 * calling thread and starts a TaskThread. That thread prepares a Looper, calls post() and runs the
 * loop; the response handler is created there, so AsyncHttpClient delivers its callbacks on that
 * thread. onFinish, or the catch in post(), quits the Looper to end the thread. Both the thread
 * and the handler hold the task through WeakReferences, so a task that nothing else references can
 * be collected and its callbacks skipped.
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
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpRequest;

import java.io.File;
import java.lang.ref.WeakReference;

public abstract class AsyncTaskUpload {
	/**
	 * A single client is shared by every upload, so the timeout set in post() applies to all of
	 * them.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	protected HttpRequest httpRequest = null;
	private RequestParams requestParams;	//输入参数对象
	private TaskThread taskThread;		//异步处理线程
	private UpdateUIHandler updateUIHandler;	//用于更新UI的Handler
	private Context context = null;
	private DataCollection params = null;   // 输入参数
	private String actionCode;

	private File[] files = null;
	/**
	 * 返回的请求的序列号
	 * */
	public String netSeqNo = null;
	/**
	 * 异步方式执行上传请求
	 */
	public AsyncTaskUpload(Context context, File[] files, DataCollection params,  String actionCode) {
		// Only the application context is kept, so no Activity stays referenced while an upload
		// runs.
		this.context = context.getApplicationContext();
		this.files = files;
    	this.params = params;
		this.actionCode = actionCode;
    }
	
	/*
	 * 异步执行上传方法
	 * */
	public final AsyncTaskUpload execute()
	{
		try
		{
			this.updateUIHandler = new UpdateUIHandler(this, context);	//创建更新UI的Handler对象
	        this.taskThread = new TaskThread(this);
	        this.taskThread.start();
		}
		catch(Exception e)
		{
			Log.e("异步任务", e.getMessage());
		}
        return this;
	}
	
	/*
	 * 执行上传方法
	 * */
	private void post(){
		try
		{
			requestParams = new RequestParams();	//创建请求参数对象
			requestParams.setContentEncoding("utf-8");

			// The fixed fields are each passed once through Basic.encode, and they go in before
			// the caller's fields.
			requestParams.add("phone", Basic.encode(Users.getPhone(context)));
			requestParams.add("operno", Basic.encode(Users.getOperNo(context)));
			requestParams.add("pdano", Basic.encode(Users.getDeviceNo(context)));
			requestParams.add("pdabusstype", Basic.encode(actionCode));

			// The photo field tells the server whether file parts are attached: "1" when files is
			// non-null, "0" otherwise.
			if(files != null) {
				requestParams.put("file", files);	// 每个文件各成一个名为file的部分
				requestParams.add("photo", Basic.encode("1"));
			}
			else
				requestParams.add("photo", Basic.encode("0"));


			// A null parameter value is sent as an empty string.
			if(this.params != null) {
				for(Data item : this.params) {
					if(item.getStringValue() != null)
						requestParams.add(item.getName(), Basic.encode(item.getStringValue()));
					else
						requestParams.add(item.getName(), "");
				}

			}


			client.setTimeout(5000);
			// 提交请求

			client.post(Users.getServerUrl(), requestParams, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					// called before request is started
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] bResponse) {

					if (statusCode == 408) {	// 网络连接超时
						Message msg = updateUIHandler.obtainMessage(1);
						msg.obj = "网络连接超时，请重试";
						msg.arg1 = 0;
						updateUIHandler.sendMessage(msg);

					}

					// Only a 200 response is decoded as GBK and parsed into a table.
					if (statusCode == 200) {
						try
						{
							String body = new String(bResponse, "GBK");

							JSONTools jsonTools = new JSONTools();
							DataTable dt = jsonTools.jsonToDataTable(body);
							netSeqNo = jsonTools.netSeqNo; // 把返回的序列号保存起来

							if(jsonTools.success) {

								Message msg = updateUIHandler.obtainMessage(0);
								msg.obj = dt;
								msg.arg1 = jsonTools.errcode;
								updateUIHandler.sendMessage(msg);

							}
							else
							{
								Message msg = updateUIHandler.obtainMessage(1);
								msg.obj = jsonTools.message;
								msg.arg1 = jsonTools.errcode;
								updateUIHandler.sendMessage(msg);
							}

						}
						catch (Exception e) {
							// A parse error reaches onFail with the exception text and code 200.
							// Because the code is non-zero, the handler shows no toast.
							Message msg = updateUIHandler.obtainMessage(1);
							msg.obj = e.getMessage();
							msg.arg1 = statusCode;
							updateUIHandler.sendMessage(msg);
						}

					}



				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] bResponse, Throwable error) {

					error.getMessage();

					// 网络错误的时候
					if (statusCode == 0) {
						// Status 0 means no HTTP response arrived. This message goes with code 0,
						// so the handler shows it as a toast.
						Message msg = updateUIHandler.obtainMessage(1);
						msg.obj = "网络连接已断开或请求超时，请重试";
						msg.arg1 = 0;
						updateUIHandler.sendMessage(msg);

					}

					String responseJson = null;

					// 数据传输错误
					if (statusCode != 0) {
						// For a real error status the raw body is decoded with the platform
						// default charset. For example, a 500 reaches onFail(500, body), or
						// onFail(500, "") when there is no body.
						if (bResponse != null) {

							responseJson = new String(bResponse);

						}
						Message msg = updateUIHandler.obtainMessage(1);
						msg.obj = responseJson;
						msg.arg1 = statusCode;
						updateUIHandler.sendMessage(msg);
					}

				}

				@Override
				public void onFinish() {
					// onFinish runs after onSuccess or onFailure, so the result message has
					// already been sent when the Looper quits.
					Looper.myLooper().quit();	// 应答已处理，结束上传线程
				}

			});
		}
		catch(Exception e)
		{
			Message msg = updateUIHandler.obtainMessage(1);
			msg.obj = e.getMessage();
			msg.arg1 = 0;
			updateUIHandler.sendMessage(msg);
			// This quit must happen here because no onFinish will follow when the request never
			// started. It also makes the loop() in run() return at once.
			Looper.myLooper().quit();	// 请求未发出，结束上传线程
		}
	}
	
	/**
	 * 用完后释放
	 * */
	public void destroy()
	{try
	{

		// Only queued messages are dropped; the upload and its thread go on until the response
		// arrives.
		if(this.updateUIHandler != null)
			this.updateUIHandler.removeCallbacksAndMessages(null);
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
	 * 执行上传出错时的回调函数
	 * */
	public abstract void onFail(int errorCode, String message) throws Exception;

	/**
	 * 执行上传成功时的回调函数
	 * */
	public abstract void onSuccess(DataTable resultDataTable) throws Exception;

	
	/**
	 * 执行上传的异步线程
	 * */
	static class TaskThread extends Thread
	{
		WeakReference<AsyncTaskUpload> weakReference;
		
		public TaskThread(AsyncTaskUpload asyncTaskUpload)
		{
			weakReference = new WeakReference<AsyncTaskUpload>(asyncTaskUpload);
		}
		
		@Override
		public void run() {
			// The task is resolved once. If it has already been collected, no request is made.
			AsyncTaskUpload asyncTaskUpload = weakReference.get();
			
			try
			{
				if(Looper.myLooper() == null)
					Looper.prepare();
				
				if(asyncTaskUpload != null)
					asyncTaskUpload.post();
				
				// Keeps the thread alive so AsyncHttpClient can deliver its callbacks here until
				// onFinish quits the Looper.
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
		
		private final WeakReference<AsyncTaskUpload> weakAsyncTaskUpload;
		
		public UpdateUIHandler(AsyncTaskUpload asyncTaskUpload, Context context)
		{

			weakAsyncTaskUpload = new WeakReference<AsyncTaskUpload>(asyncTaskUpload);

			this.context = context;
		}
		
		@Override
		public void handleMessage(Message msg) {try {
			// If the task was collected, success is dropped, while a failure can still toast.
			// Exceptions from the callbacks are swallowed by the outer catch.
			AsyncTaskUpload asyncTaskUpload = this.weakAsyncTaskUpload.get();
			int errorCode = 0;
			
			switch(msg.what)
			{
			case 0:

				if (asyncTaskUpload == null)
					break;
				if (msg.obj == null)
				{
					asyncTaskUpload.onSuccess(null);
				}
				else
				{

					DataTable dataTable = (DataTable)((DataTable) msg.obj).clone();
					asyncTaskUpload.onSuccess(dataTable);
				}
				break;
			case 1:
				if(msg.obj == null)
					msg.obj = "";
                    // A toast appears only when the code is 0 and the text is non-empty, as with
                    // the network-failure message. A server errcode such as 3 goes to onFail
                    // without a toast.
                    errorCode = msg.arg1;
				if(errorCode == 0 &&(!msg.obj.equals("")))		
					Util.toastShow(context, msg.obj.toString());

                if(asyncTaskUpload != null)
                    asyncTaskUpload.onFail(msg.arg1, msg.obj.toString());
				break;
				default:
					break;
			}

		} catch (Exception e) {

		}
		}
		
	}
	

}
