/*
 * Asks the user to confirm leaving. On acceptance it shows a progress dialog and sends the logout
 * action through AsyncTaskServer. On success or failure it marks the user logged out, pops the
 * tracked activities and kills the process, and only the failure path also stops JPush.
 */
package com.bralavio.sanwang.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.raldato.base.helper.ActivityManager;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.widgets.ESAlert;
import com.raldato.widgets.ESProgressDialog;
import com.bralavio.sanwang.action.ActionType;
import com.bralavio.sanwang.itemData.Users;

public class Logout {

	private Activity mContext;

	private String mAlertStr = "确定退出吗？";

	private ESAlert mAlert;

	private ESProgressDialog mESProgressDialog;

	public Logout(Activity context) {
		this.mContext = context;
	}

	public void confirmExit(String alert) {

		// A null or blank message falls back to the default prompt.
		if (alert == null || alert.trim().equals("")) {
			alert = mAlertStr;
		}

		// Both dialogs are rebuilt on each call, so the listeners below use this call's progress
		// dialog.
		mESProgressDialog = new ESProgressDialog(mContext, "正在退出...");

		mAlert = new ESAlert(mContext, "退出", alert);
		mAlert.setAcceptButtonText("退出");

		mAlert.setOnAcceptButtonClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				mESProgressDialog.show();
				new AsyncTaskServer(mContext,
						new DataCollection(),
						ActionType.es退出, true) {
					@Override
					public void onSuccess(DataTable table) throws Exception {
						if (mESProgressDialog != null)
							mESProgressDialog.dismiss();
						Users.setLoginState(mContext, false);
						close();
						android.os.Process.killProcess(android.os.Process
								.myPid());
					}

					@Override
					public void onFail(int errorCode, String desc) throws Exception {
						if (mESProgressDialog != null)
							mESProgressDialog.dismiss();
						Users.setLoginState(mContext, false);
						close();
						stopJPush(mContext.getApplicationContext());
						android.os.Process.killProcess(android.os.Process
								.myPid());
					}

				}.execute();

			}
		});
		mAlert.setCancelButtonText("取消");
		mAlert.setOnCancelButtonClickListener(new View.OnClickListener() {

			public void onClick(View v) {
			}
		});
		mAlert.show();
	}

	/**
	 * 关闭所有activity
	 */
	private void close() {
		try {
			// size is read once, so the loop pops exactly the activities present at the start; an
			// exception stops the popping and is logged.
			int size = ActivityManager.size();
			for (int i = 0; i < size; i++) {
				ActivityManager.pop();
			}
		} catch (Exception e) {
			Log.e("退出异常", e.getMessage());
		}

	}

	/**
	 * 停止消息推送服务
	 */
	private void stopJPush(Context context){
		JPushInterface.stopPush(context);
	}
}
