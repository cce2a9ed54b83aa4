/*
 * Runs doInBackground on a new thread after an optional delay in milliseconds, then hands the
 * outcome to a Handler so onSuccess or onFail run on the thread that built the task. A subclass
 * stores its answer in result before doInBackground returns true, and that value is passed to
 * onSuccess. onDestroy removes answers still queued on the handler.
 */
package com.bralavio.sanwang.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public abstract class NSXAsyncTask {

	// 工作线程
	private TaskThread taskThread;
	private UpdateUIHandler updateUIHandler;
	private Context context;
	private int sleepTime = 0;

	public Object result;

	public NSXAsyncTask(Context context) {
		this.context = context.getApplicationContext();
		// Handler's no-argument constructor binds to the calling thread's Looper, so a task must
		// be created on a thread that has one, such as the main thread.
		updateUIHandler = new UpdateUIHandler(this, context.getApplicationContext());
	}

	public NSXAsyncTask(Context context, int sleepTime) {
		// This constructor keeps the given Context rather than its application context.
		this.context = context;
		this.sleepTime = sleepTime;
		updateUIHandler = new UpdateUIHandler(this, context.getApplicationContext());
	}

	/**
	 * 开始执行异步任务
	 */
	public void execute() {
		try {
			taskThread = new TaskThread(this);
			taskThread.start();
		} catch (Exception ex) {
			Log.e("异步任务", ex.getMessage());
		}
	}

	/**
	 * 需要做的工作
	 */
	protected abstract Boolean doInBackground();

	public abstract void onSuccess(Object result) throws Exception;

	public abstract void onFail() throws Exception;

	/**
	 * The thread holds the task until its work is done; the queued answer's handler holds it until
	 * the answer has been handled.
	 */
	private static class TaskThread extends Thread {
		NSXAsyncTask task;

		public TaskThread(NSXAsyncTask task) {
			this.task = task;
		}

		public void run() {
			if (task != null) {
				try {
					// A sleepTime of 0 means no delay; an interrupt only cuts the delay short.
					Thread.sleep(task.sleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			if (Looper.myLooper() == null) {
				Looper.prepare();
			}

			if (task != null) {
				if (task.doInBackground()) {
					Message msg = task.updateUIHandler.obtainMessage();
					msg.what = 1;
					msg.obj = task.result;
					task.updateUIHandler.sendMessage(msg);
				} else {
					Message msg = task.updateUIHandler.obtainMessage();
					msg.what = 0;
					task.updateUIHandler.sendMessage(msg);
				}
			}
			// The work is done: the loop handles what is already queued here, then the thread ends.
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	}

	private static class UpdateUIHandler extends Handler {
		private Context context;
		private final NSXAsyncTask task;

		public UpdateUIHandler(NSXAsyncTask task, Context context) {
			this.task = task;
			this.context = context.getApplicationContext();
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				// what 1 means doInBackground returned true and 0 means false; any exception
				// thrown by the callbacks is swallowed here.
				switch (msg.what) {
				case 1:// 成功
					if (msg.obj != null) {
						task.onSuccess(msg.obj);
					} else
						task.onSuccess(null);
					break;
				case 0:
					task.onFail();
				}
			}catch (Exception ex){}

		}

	}

	/**
	 * 回收资源
	 */
	public void onDestroy(){
		context = null;
		taskThread = null;
		if(updateUIHandler != null){
			updateUIHandler.removeCallbacksAndMessages(null);
		}
		updateUIHandler = null;
	}
}
