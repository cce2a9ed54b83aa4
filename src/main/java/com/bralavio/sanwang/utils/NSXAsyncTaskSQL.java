package com.bralavio.sanwang.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.core.sqlite.SQLiteDatabase;

/**
 * Runs a named statement of the local database on a worker thread and hands its rows to
 * onSuccess on the main thread; onFail runs there instead when the statement fails.
 */
public abstract class NSXAsyncTaskSQL {

	private Context context;
	private String procName;
	private DataCollection params;
	private Handler updateUIHandler;

	public NSXAsyncTaskSQL(Context context, String procName, DataCollection params) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.procName = procName;
		this.params = params;
		updateUIHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * 开始执行异步查询
	 */
	public void execute() {
		try {
			new Thread() {
				public void run() {
					DataTable table = null;
					try {
						table = new SQLiteDatabase(context).executeTable(procName, params);
					} catch (Exception ex) {
						Log.e("异步查询", procName + ": " + ex.getMessage());
					}
					final DataTable result = table;
					updateUIHandler.post(new Runnable() {
						public void run() {
							// Exceptions thrown by onSuccess or onFail are swallowed, as in
							// NSXAsyncTask.
							try {
								if (result != null) {
									onSuccess(result);
								} else {
									onFail();
								}
							} catch (Exception ex) {
							}
						}
					});
				}
			}.start();
		} catch (Exception ex) {
			Log.e("异步查询", "" + ex.getMessage());
		}
	}

	public abstract void onSuccess(DataTable result) throws Exception;

	public abstract void onFail() throws Exception;
}
