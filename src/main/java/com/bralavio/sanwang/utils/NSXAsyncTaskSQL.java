package com.bralavio.sanwang.utils;

import android.content.Context;
import android.util.Log;

import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.core.sqlite.SQLiteDatabase;

/**
 * Runs a named statement of the local database as an NSXAsyncTask and hands its rows to
 * onSuccess on the constructing thread; onFail runs there instead when the statement fails.
 */
public abstract class NSXAsyncTaskSQL extends NSXAsyncTask {

	private Context context;
	private String procName;
	private DataCollection params;

	public NSXAsyncTaskSQL(Context context, String procName, DataCollection params) {
		super(context);
		this.context = context.getApplicationContext();
		this.procName = procName;
		this.params = params;
	}

	@Override
	protected Boolean doInBackground() {
		try {
			result = new SQLiteDatabase(context).executeTable(procName, params);
		} catch (Exception ex) {
			Log.e("异步查询", procName + ": " + ex.getMessage());
		}
		return result != null;
	}

	@Override
	public void onSuccess(Object result) throws Exception {
		onSuccess((DataTable) result);
	}

	public abstract void onSuccess(DataTable result) throws Exception;
}
