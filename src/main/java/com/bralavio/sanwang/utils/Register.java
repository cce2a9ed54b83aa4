/*
 * Logs an operator in. It stores the submitted device and operator numbers, passes the parameters
 * to a local SQLite command, then calls the server login action through AsyncTaskServer. On
 * success it caches the returned operator profile in Users and sets JPush alias and tags twice:
 * once for the operator number and once for operator number plus device number. It then refreshes
 * data through WorkUtil and opens the main tab screen, finishing the login activity. The progress
 * dialog shown by login is dismissed in the success and failure callbacks and in both catch
 * blocks. Construct it with the activity and a DataCollection holding operno, deviceno and
 * password, then call login.
 */
package com.bralavio.sanwang.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.core.sqlite.SQLiteDatabase;
import com.raldato.widgets.ESProgressDialog;
import com.bralavio.sanwang.action.ActionType;
import com.bralavio.sanwang.activity.home.Main_TabHost;
import com.bralavio.sanwang.application.CatvApplication;
import com.bralavio.sanwang.itemData.Users;
import com.bralavio.sanwang.work.WorkUtil;

import java.util.HashSet;
import java.util.Set;

public class Register {


	private String tag = "Login";

	private Activity mContext = null;

	private DataCollection mParams = null;

	private ESProgressDialog progressDialog = null;

	private int cityCode = 1, deptID;

	public Register(Activity context, DataCollection params) {
		this.mContext = context;
		this.mParams = params;
	}

	public void login() {
		try {

			this.progressDialog = new ESProgressDialog(this.mContext, "正在登录...");
			this.progressDialog.show();

			// execut catches its own exceptions, so the catch below only sees failures from
			// creating or showing the dialog.
			execut();


		} catch (Exception ex) {

			if (this.progressDialog != null) {
				this.progressDialog.dismiss();
			}
			Toast.makeText(this.mContext, "登录失败" + "，原因：" + ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}


	private void execut() {


		try {
			// Device and operator numbers are written before the server call, so they stay stored
			// even if login fails; the phone is stored as eleven zeros.
			Users.setDeviceNo(this.mContext, this.mParams.get("deviceno").getStringValue().toString());
			Users.setPhone(this.mContext, "00000000000");
			Users.setOperNo(this.mContext, this.mParams.get("operno").getStringValue().toString());
			SQLiteDatabase db = new SQLiteDatabase(this.mContext);
			// The whole parameter set, password included, goes to the local command spPasswordAdd
			// before the server is contacted.
			db.execute("spPasswordAdd", this.mParams);

			AsyncTaskServer task = new AsyncTaskServer(this.mContext, this.mParams, ActionType.es登录, true) {
				@Override
				public void onSuccess(DataTable ds) {
					try {
						if (Register.this.progressDialog != null) {
							Register.this.progressDialog.dismiss();
						}
						// setupJPush reads the operator and device numbers back from Users. Both
						// calls use sequence 123, and the second alias is the two values joined,
						// e.g. operator 1001 and device A7 give 1001A7.
						setUserInfo(ds);
						setupJPush(CatvApplication.getInstance(),123, Users.getOperNo(mContext));
						setupJPush(CatvApplication.getInstance(),123, Users.getOperNo(mContext)+Users.getDeviceNo(mContext));

						// These four refreshes run before the main screen opens.
						WorkUtil.updateGuZhang(mContext);
						WorkUtil.updateNewGuZhang(mContext);
						WorkUtil.updateBillTypeInfo(mContext);
						WorkUtil.updateGridInfo(mContext);

						Intent intent = new Intent(mContext, Main_TabHost.class);
						mContext.startActivity(intent);
						mContext.finish();
					}catch (Exception e){
						// An exception here is only logged; if it happens before startActivity,
						// the user stays on the login screen with the dialog already closed.
						Log.e("Register",e.getMessage());
					}
				}

				@Override
				public void onFail(int resultCode, String message)
						throws Exception {
					if (Register.this.progressDialog != null) {
						Register.this.progressDialog.dismiss();
					}
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				}
			};
			task.execute();
		}catch (Exception e){
			Toast.makeText(this.mContext, "登录失败，请重试", Toast.LENGTH_SHORT).show();
			if (this.progressDialog != null) {
				this.progressDialog.dismiss();
			}

		}

	}
	/**
	 * Operator, password and device come from the request parameters; city, name, department and
	 * grid come from the first row of the server result. Any exception, such as a missing column,
	 * is swallowed, so fields written before it stay set and later ones do not. Login state is set
	 * true first, so it stays true even when reading the result fails.
	 */
	private void setUserInfo(DataTable resultDataTable) {
		try {
			Users.setLoginState(mContext,true);
			Users.setOperNo(mContext, this.mParams.get("operno").getStringValue().toString());
			Users.setPassword(mContext, this.mParams.get("password").getStringValue().toString());
			Users.setDeviceNo(mContext, this.mParams.get("deviceno").getStringValue().toString());
			Users.setRememberPwd(mContext, true);
			Users.setCityCode(mContext, resultDataTable.getFirst().get("CityCode").getStringValue().toString());
			Users.setOperName(mContext,resultDataTable.getFirst().get("OperName").getStringValue().toString());
			Users.setDeptID(mContext,resultDataTable.getFirst().get("DeptID").getStringValue().toString());
			Users.setDeptName(mContext,resultDataTable.getFirst().get("DeptName").getStringValue().toString());
			Users.setOneGrid(mContext,resultDataTable.getFirst().get("OneGrid").getStringValue());
			Users.setLoginState(mContext, true);
		} catch (Exception e) {

		}
	}


	/**
	 * Sets the alias, builds tags from a shared app tag plus the login name, sets the tags, sets
	 * the alias again, then resumes push in case it was stopped. Any exception is only logged.
	 */
	public static void setupJPush(Context context,int sequence,String loginName){
        try {
			JPushInterface.setAlias(context, sequence,loginName);  //设置登陆人ID

            //推送消息分组
            Set<String> tags=new HashSet<>();
            tags.add("com.bralavio.sanwang");    //设置公共标签
            tags.add(loginName);    //设置登陆人ID标签
			JPushInterface.setTags(context, sequence, tags);
			JPushInterface.setAlias(context, sequence,loginName);  //设置登陆人ID

            //停止后重启
			JPushInterface.resumePush(context);
            Log.v("RegistrationID",JPushInterface.getRegistrationID(context));
        }catch (Exception e){
            Log.e("极光注册",e.getMessage());
        }
    }

}
