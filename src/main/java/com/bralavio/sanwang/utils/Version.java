/*
 * Checks the server for a newer app version and offers an upgrade dialog. checkVersion sends the
 * installed versionCode and a fixed file name through AsyncTaskServer. onSuccess reads the first
 * result row into the fields. If the server's versionid is greater than the installed code, it
 * posts a message to the onHasNew Handler, which calls usefulUpgrade. usefulUpgrade records today
 * as the check date and may return early for automatic checks. Otherwise it shows a non-cancelable
 * alert whose accept button finishes the activity and opens VersionUpgrade with the download URL.
 * When updatelevel is 1, the cancel button exits the whole app.
 */
package com.bralavio.sanwang.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.raldato.base.activity.Activity;
import com.raldato.base.helper.ActivityManager;
import com.raldato.core.helper.DateTimeHelper;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.widgets.ESAlert;
import com.bralavio.sanwang.action.ActionType;
import com.bralavio.sanwang.activity.my.VersionUpgrade;
import com.bralavio.sanwang.itemData.Users;

public class Version {
	/**
	 * checkType values; only TYPE_AUTO changes behaviour, by letting a stored skip version
	 * suppress the dialog.
	 */
	public static final int TYPE_HAND = 1;
	public static final int TYPE_AUTO = 2;
	private String TAG = "Version";

	private Activity context;
	
	private String downloadUrl = null;
	private int newVersionCode = 0;
	private String fileName = null;
	private String content = null;
	/**
	 * updatelevel stays 0 unless the response carries it, which gives a cancel button that only
	 * closes the alert.
	 */
	private int checkType,updatelevel=0;
	private int version_inner = 0;
	


	public Version(Activity context, int checkType) {
		this.checkType = checkType;
		this.context = context;
	}

	/**
	 * Looks up this app's own package; a NameNotFoundException is only printed.
	 */
	public static String getVersionName(Context context){
		PackageInfo packInfo = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo.versionName;
	}

	public void checkVersion() {


		DataCollection params = new DataCollection();
		params.add(new Data("version", getVersionCode(this.context)));
		params.add(new Data("filename", "QingDaoSanWang.apk"));

		AsyncTaskServer task = new AsyncTaskServer(this.context, params,
				ActionType.es获取最新版本, false) {
			@Override
			public void onSuccess(DataTable resultDataTable) {
				try {
					if (resultDataTable != null&&resultDataTable.size() > 0) {
						// A non-numeric versionid makes parseInt throw, which the catch below
						// reports as a toast; rows after the first are ignored.
						Version.this.newVersionCode = Integer
								.parseInt(resultDataTable.get(0).get("versionid")
										.getStringValue().toString());
						Version.this.downloadUrl = resultDataTable.get(0)
								.get("url").getStringValue().toString();

						Version.this.fileName = resultDataTable.get(0)
								.get("filename").getStringValue().toString();
						// Backslashes are doubled before the text becomes the alert message, e.g.
						// a\b becomes a\\b.
						Version.this.content = resultDataTable
								.get(0)
								.get("updatecontent")
								.getStringValue()
								.toString()
								.replace("\\", "\\\\");
						// updatelevel is optional; when the column is absent, the previous value
						// (initially 0) is kept.
						if(resultDataTable.get(0).get("updatelevel")!=null) {
							Version.this.updatelevel = resultDataTable.get(0)
									.get("updatelevel").getIntValue();
						}
						// Example: installed code 12 and server 13 posts message 1; an equal or
						// lower server code does nothing, with no up-to-date notice.
						if (Version.this.newVersionCode > getVersionCode(Version.this.context)) {
							Message msg = Version.this.onHasNew
									.obtainMessage(1);
							Version.this.onHasNew.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					Toast.makeText(Version.this.context, "检查新版本失败！" + e.getMessage(),
							Toast.LENGTH_LONG).show();
				}
			}

			// A failed request is silent; no dialog or toast is shown.
			@Override
			public void onFail(int resultCode, String message) throws Exception {
			}
		};
		task.execute();
		
	}

	private static int getVersionCode(Context context)
	{
		// 获取packagemanager的实例
		PackageManager packageManager = context.getPackageManager();
		// getPackageName()是当前应用的包名，0表示不附加额外标志
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo.versionCode;
	}

	

	/**
	 * The no-argument Handler binds to the looper of the thread that creates this Version, so
	 * usefulUpgrade runs there; the message's what value is not inspected.
	 */
	private Handler onHasNew = new Handler() {
		public void handleMessage(Message mg) {
			try {
				usefulUpgrade();
			} catch (Exception e) {
				Toast.makeText(context, "处理新版本时发生异常！" + e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	};

	private void usefulUpgrade() throws Exception {
		// The check date is recorded before the skip test, so a suppressed automatic check still
		// counts as done. For automatic checks, the dialog is skipped when version_inner equals
		// the stored skip version.
		Users.setCheckUpgradeDate(this.context, DateTimeHelper.getToday());
		if (TYPE_AUTO == this.checkType
				&& this.version_inner == Users.getSkipVersion(this.context))
			return;
		ESAlert alert = new ESAlert(this.context, "版本检查", this.content);
		alert.setCancelable(false);
		alert.setAcceptButtonText("立即更新");
		alert.setOnAcceptButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The current activity is finished before VersionUpgrade is pushed, and
				// mustUpgrade is sent as false whatever updatelevel is.
				context.finish();
				DataCollection params = new DataCollection();
				params.add(new Data("url", downloadUrl));
				params.add(new Data("mustUpgrade", false));

				com.raldato.base.activity.Context.pushViewController(Version.this.context,
						VersionUpgrade.class.getName(), params, true);
			}
		});
		// Level 1 marks a required upgrade: its cancel button reads 退出 and exits the app, while
		// any other level's cancel only dismisses.
		if (this.updatelevel == 1)
		{
			alert.setCancelButtonText("退出");
		}
		else
		{
			alert.setCancelButtonText("取消");
		}

		alert.setOnCancelButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (updatelevel == 1) {
					close();
				}
			}
		});
		alert.show();
	}
	private void close() {
		try {

			// size is read once, so the loop pops exactly that many activities before the process
			// kills itself.
			int size = ActivityManager.size();
			for (int i = 0; i < size; i++) {
				ActivityManager.pop();
			}
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Exception e) {
			Log.e("退出异常", e.getMessage());
		}
	}
}
