/*
 * Gives static, app-wide access to the signed-in operator's data, kept in preferences through one
 * shared UserData. Each accessor creates that UserData on first use from the context it is given,
 * then reads or writes a fixed key. The getters read preferences every time, while some setters
 * and getters also copy the value into a public static field for code that reads fields directly.
 * getParams gathers the stored operator, department, device and phone values into the common
 * parameter set for requests, and clearAll blanks those values on sign-out.
 */
package com.bralavio.sanwang.itemData;

import android.content.Context;

import com.raldato.core.helper.DateTimeHelper;
import com.raldato.core.helper.File;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;

//用户信息表类
public class Users {

	/**
	 * Created by whichever accessor runs first; the context of that first call is the one that
	 * opens the preferences.
	 */
	private static UserData userdata;

	/**
	 * 应用数据缓存存储目录
	 * 
	 * @return
	 */
	public static String getBitmapCachePath() {
		// Creates the cache folder under the SD card path if it is missing, then returns the same
		// path string with its trailing separator.
		String file = File.getSDCardPath()
				+ "//appdata//cache//";
		java.io.File dir = new java.io.File(file);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return File.getSDCardPath()
				+ "//appdata//cache//";
	}

	public static boolean IS_FIRST_LOGIN = true;// 区分是否第一次登陆
	public static boolean SIGNED = false;
	/**
	 * Set by getIsRuned to the stored flag.
	 */
	public static boolean IS_RUNED = false;
	// 操作员编号
	public static String OperNo;
	// 操作员名称
	public static String OperName;
	// 营业厅编号
	public static int DeptID = 595;
	// 营业厅名称
	public static String DeptName = "";
	// 未读消息数量
	public static int UNREADMESSAGE_COUNT = 0;
	// 网格相关版本号
	public static String gridversion;
	/**
	 * Only setBillTypeVersion assigns it, so it is null until then; getBillTypeVersion reads
	 * preferences, not this field.
	 */
	public static String billTypeversion;
	/**
	 * Both setFaultVersion and setNewFaultVersion assign it, so it holds whichever ran last, while
	 * their values are kept under separate keys.
	 */
	public static String faultversion;
	
	/**
	 * Assigned by setOneGrid; getOneGrid reads the stored value instead.
	 */
	public static String ONEGRID;

	/**
	 * Overwritten by getSkipVersion with the stored value, which is -1 when none is stored.
	 */
	private static int SKIPVERSION = 1;

	/**
	 * Not linked to the stored "CityCode" string that getCityCode and setCityCode use.
	 */
	public static int CityCode = 1;
	/**
	 * getCityCode获取cityCode
	 * @return
	 */
	public static String getCityCode(Context context) {
		if (userdata == null) {
			userdata = new UserData(context);
		}
		// Gives "" when no city code was stored, or null when the preferences could not be opened.
		return (userdata.getString("CityCode"));
	}

	/**
	 * setCityCode设置cityCode
	 */
	public static void setCityCode(Context context, String citycode) {
		if (userdata == null) {
			userdata = new UserData(context);
		}
		userdata.put("CityCode", citycode);
	}

	/**
	 * 获取当前密码
	 * 
	 * @return
	 */
	public static String getPassword(Context context) {
		if (userdata == null) {
			userdata = new UserData(context);
		}
		return (userdata.getString("Password"));
	}
	/**
	 * 获取当前ToKen
	 * 
	 * @return
	 */
	public static String getToKen(Context context) {
		if (userdata == null) {
			userdata = new UserData(context);
		}
		return (userdata.getString("ToKen"));
	}
	/**
	 * 设置当前ToKen
	 */
	public static void setToKen(Context context, String value) {
		if (userdata == null) {
			userdata = new UserData(context);
		}
		userdata.put("ToKen", value);
	}
	/**
	 * 判断app是否已运行过
	 * 
	 * @return
	 */
	public static Boolean getIsRuned(Context context) {
		if (userdata == null) {
			// Uses the application context, so if this call creates the shared preferences they
			// are not opened through the caller's own context.
			userdata = new UserData(context.getApplicationContext());
		}
		// Also refreshes IS_RUNED; an unset flag reads as false, so the first run reports false.
		IS_RUNED = userdata.getBoolean("is_Runed");
		return IS_RUNED;
	}

	/**
	 * 设置app是否已运行过
	 */
	public static void setIsRuned(Context context, Boolean is_Runed) {
		if (userdata == null) {
			userdata = new UserData(context.getApplicationContext());
		}
		userdata.put("is_Runed", is_Runed);
	}

	/**
	 * 获取是否记住密码
	 * 
	 * @return
	 */
	public static Boolean getRememberPwd(Context context) {
		if (userdata == null) {
			userdata = new UserData(context);
		}
		return (userdata.getBoolean("RememberPwd"));
	}

	/**
	 * 设置是否记住密码
	 */
	public static void setRememberPwd(Context context, Boolean rememberpwd) {
		if (userdata == null) {
			userdata = new UserData(context);
		}
		userdata.put("RememberPwd", rememberpwd);
	}

	/**
	 * 获取LoginState 用户登录状态
	 * 
	 * @return
	 */
	public static Boolean getLoginState(Context context) {
		if (userdata == null) {
			userdata = new UserData(context);
		}
		return (userdata.getBoolean("LoginState"));
	}

	/**
	 * 获取 getSkipVersion
	 * 
	 * @return
	 */
	public static int getSkipVersion(Context context) {
		if (userdata == null) {
			userdata = new UserData(context);
		}
		// -1 when no skip version was stored, replacing the field's starting value of 1.
		SKIPVERSION = userdata.getInt("skipversion");
		return SKIPVERSION;
	}

	/**
	 * 设置 SkipVersion
	 */
	public static void setSkipVersion(Context context, int version) {
		if (userdata == null) {
			userdata = new UserData(context);
		}
		userdata.put("skipversion", version);
	}

	/**
	 * 获取 getUnReadMessageCount，小于0时按0处理
	 * 
	 * @return
	 */
	public static int getUnReadMessageCount(Context context) {
		if (userdata == null) {
			userdata = new UserData(context);
		}
		UNREADMESSAGE_COUNT = userdata.getInt("unreadmessagecount");
		// UserData reports -1 for an unset count, so a never-set count comes back as 0, and
		// negative stored counts become 0 as well.
		if (UNREADMESSAGE_COUNT<0){
			UNREADMESSAGE_COUNT = 0;
		}
		return UNREADMESSAGE_COUNT;
	}

	/**
	 * 获取指定标识保存的时间
	 * 
	 * @return
	 */
	public static String getOrderTime(Context context,String tag) {
		if (userdata == null) {
			userdata = new UserData(context);
		}
		// The tag itself is the key, so it shares one key space with the fixed keys used in this
		// class.
		return (userdata.getString(tag));
	}

	/**
	 * 设置指定标识保存的时间
	 */
	public static void setOrderTime(Context context,String tag,String value) {
		if (userdata == null) {
			userdata = new UserData(context);
		}
		userdata.put(tag,value);
	}

	/**
	 * 获取指定标识的下载状态
	 * 
	 * @return
	 */
	public static boolean getDownload(Context context,String tag) {
		if (userdata == null) {
			userdata = new UserData(context);
		}
		// Unset tags read as false.
		return (userdata.getBoolean(tag));
	}

	/**
	 * 设置指定标识的下载状态
	 */
	public static void setDownload(Context context,String tag,boolean value) {
		if (userdata == null) {
			userdata = new UserData(context);
		}
		userdata.put(tag,value);
	}

	/*
	 * 检查更新日期
	 */
	public static void setCheckUpgradeDate(Context context,
			String checkUpgradeDate) {
		try {
			if (userdata == null) {
				userdata = new UserData(context);
			}
			userdata.put("checkUpgradeDate", checkUpgradeDate);
		} catch (Exception e) {
		}
	}

	/*
	 * 检查更新日期
	 */
	public static String getCheckUpgradeDate(Context context) {
		String date = "";
		try {
			if (userdata == null) {
				userdata = new UserData(context);
			}
			// The date stays "" only if the read throws; an unset key also gives "", but a store
			// that could not be opened gives null.
			date = userdata.getString("checkUpgradeDate");
		} catch (Exception e) {
			return date;
		}
		return date;

	}

	/**
	 * 获取faulttypeversion
	 * 
	 * @return
	 */
	public static String getFaultVersion(Context context) {
		if (userdata == null) {
			userdata = new UserData(context);
		}
		return (userdata.getString("FaultVersion"));
	}

	/**
	 * 设置NewFaultVersion
	 */
	public static void setNewFaultVersion(Context context, String faultVersion) {
		if (userdata == null) {
			userdata = new UserData(context);
		}
		faultversion = faultVersion;
		// Stored under NewFaultVersion, separate from the FaultVersion key that setFaultVersion
		// writes.
		userdata.put("NewFaultVersion", faultVersion);
	}

	/**
	 * 获取 NewFaultVersion
	 * 
	 * @return
	 */
	public static String getNewFaultVersion(Context context) {
		if (userdata == null) {
			userdata = new UserData(context);
		}
		return (userdata.getString("NewFaultVersion"));
	}

	/**
	 * 设置faulttypeversion
	 */
	public static void setFaultVersion(Context context, String faultVersion) {
		if (userdata == null) {
			userdata = new UserData(context);
		}
		faultversion = faultVersion;
		userdata.put("FaultVersion", faultVersion);
	}

	/**
	 * 获取 BillTypeVersion
	 * 
	 * @return
	 */
	public static String getBillTypeVersion(Context context) {
		if (userdata == null) {
			userdata = new UserData(context);
		}
		return (userdata.getString("BillTypeVersion"));
	}

	/**
	 * 设置 BillTypeVersion
	 */
	public static void setBillTypeVersion(Context context, String billTypeVersion) {
		if (userdata == null) {
			userdata = new UserData(context);
		}
		billTypeversion = billTypeVersion;
		userdata.put("BillTypeVersion", billTypeVersion);
	}
	/**
	 * 获取 网格版本
	 * 
	 * @return
	 */
	public static String getGridVersion(Context context) {
		if (userdata == null) {
			userdata = new UserData(context);
		}
		return (userdata.getString("GridVersion"));
	}

	/**
	 * 设置 网格版本
	 */
	public static void setGridVersion(Context context, String gridVersion) {
		if (userdata == null) {
			userdata = new UserData(context);
		}
		gridversion = gridVersion;
		userdata.put("GridVersion", gridVersion);
	}

	/**
	 * 获取 网格
	 * 
	 * @return
	 */
	public static String getOneGrid(Context context) {
		if (userdata == null) {
			userdata = new UserData(context);
		}
		return (userdata.getString("OneGrid"));
	}

	/**
	 * 设置 网格
	 */
	public static void setOneGrid(Context context, String oneGrid) {
		if (userdata == null) {
			userdata = new UserData(context);
		}
		ONEGRID = oneGrid;
		userdata.put("OneGrid", oneGrid);
	}
	
	/**
	 * 退出系统时清空数据
	 */
	public static void clearAll(Context context) {
		// Blanks the operator, department, password, device, phone, unread count and login state,
		// while keys such as ToKen, CityCode, RememberPwd, the version keys and OneGrid keep their
		// values; an exception skips the remaining steps without being reported.
		try {
			setOperName(context, "");
			setOperNo(context, "");
			setDeptID(context, "");
			setDeptName(context, "");
			setDeptID(context, "");
			setPassword(context, "");
			setDeviceNo(context, "");
			setPhone(context, "");
			// Also resets the static UNREADMESSAGE_COUNT to 0 through the setter.
			setUnReadMessageCount(context, 0);
			setLoginState(context, false);
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * 设置 OperName 用户登录名
	 */
	public static void setOperName(Context context, String OperName) {
		if (userdata == null) {
			userdata = new UserData(context);
		}
		userdata.put("OperName", OperName);
	}

	/**
	 * 设置 OperNo 用户名代码
	 */
	public static void setOperNo(Context context, String OperNo) {
		if (userdata == null) {
			userdata = new UserData(context);
		}
		userdata.put("OperNo", OperNo);
	}

	/**
	 * 设置 用户当前所属部门ID--》营业厅ID
	 */
	public static void setDeptID(Context context, String DeptID) {
		if (userdata == null) {
			userdata = new UserData(context);
		}
		// Stored as a string; the static int DeptID field is not changed.
		userdata.put("DeptID", DeptID);
	}

	/**
	 * 设置 用户当前所属部门名称--》营业厅名称
	 */
	public static void setDeptName(Context context, String DeptName) {
		if (userdata == null) {
			userdata = new UserData(context);
		}
		userdata.put("DeptName", DeptName);
	}

	/**
	 * 设置 用户当前密码
	 */
	public static void setPassword(Context context, String Password) {
		if (userdata == null) {
			userdata = new UserData(context);
		}
		userdata.put("Password", Password);
	}

	/**
	 * 设置 用户当前设备号
	 */
	public static void setDeviceNo(Context context, String DeviceNo) {
		if (userdata == null) {
			userdata = new UserData(context);
		}
		userdata.put("DeviceNo", DeviceNo);
	}

	/**
	 * 设置 用户当前电话号码
	 */
	public static void setPhone(Context context, String Phone) {
		if (userdata == null) {
			userdata = new UserData(context);
		}
		userdata.put("Phone", Phone);
	}

	/**
	 * 设置 unreadmessagecount 未读消息数量
	 */
	public static void setUnReadMessageCount(Context context,
			int unreadmessagecount) {
		if (userdata == null) {
			userdata = new UserData(context);
		}
		// Kept in the static field as well as in preferences, so code that reads the field sees
		// the new count without a read.
		UNREADMESSAGE_COUNT = unreadmessagecount;
		userdata.put("unreadmessagecount", unreadmessagecount);
	}

	/**
	 * 设置 LoginState 认证是否通过
	 */
	public static void setLoginState(Context context, Boolean loginstate) {
		if (userdata == null) {
			userdata = new UserData(context);
		}
		// Stored only in preferences; getLoginState reads it back as false when unset.
		userdata.put("LoginState", loginstate);
	}

	/**
	 * 获取请求公共参数
	 * 
	 * @return
	 */
	public static DataCollection getParams(Context context) {
		DataCollection dc = new DataCollection();
		try {
			// Values come straight from preferences, so unset ones are sent as "". The operator
			// number goes under operid, operno, workman and operator, and the device number under
			// deviceno and pdano.
			dc.add(new Data("phone", getPhone(context)));
			dc.add(new Data("operid", getOperNo(context)));
			dc.add(new Data("operno", getOperNo(context)));
			dc.add(new Data("opername", getOperName(context)));
			dc.add(new Data("deptid", getDeptID(context)));
			dc.add(new Data("deptname", getDeptName(context)));
			dc.add(new Data("deviceno", getDeviceNo(context)));
			dc.add(new Data("pdano",getDeviceNo(context)));
			dc.add(new Data("phone", getPhone(context)));
			dc.add(new Data("workman", getOperNo(context)));
			dc.add(new Data("operator", getOperNo(context)));
			// opertime is the current time from DateTimeHelper at the moment the set is built.
			dc.add(new Data("opertime", DateTimeHelper.getNow()));
		} catch (Exception e) {
			// On a failure the set is returned holding only the entries added before it.
			return dc;
		}
		return dc;
	}

    /**
	 * 获取 手机号
	 * 
	 * @return
	 */
	public static String getPhone(Context context) {
		if (userdata == null) {
			userdata = new UserData(context);
		}
		return (userdata.getString("Phone"));
	}

	/**
	 * 获取 getOperNo
	 * 
	 * @return
	 */
	public static String getOperNo(Context context) {
		if (userdata == null) {
			userdata = new UserData(context);
		}
		return (userdata.getString("OperNo"));
	}

	/**
	 * 获取 getOperName
	 * 
	 * @return
	 */
	public static String getOperName(Context context) {
		if (userdata == null) {
			userdata = new UserData(context);
		}
		return (userdata.getString("OperName"));
	}

	/**
	 * 获取 getDeptID
	 * 
	 * @return
	 */
	public static String getDeptID(Context context) {
		if (userdata == null) {
			userdata = new UserData(context);
		}
		return (userdata.getString("DeptID"));
	}

	/**
	 * 获取 getDeptName
	 * 
	 * @return
	 */
	public static String getDeptName(Context context) {
		if (userdata == null) {
			userdata = new UserData(context);
		}
		return (userdata.getString("DeptName"));
	}

	/**
	 * 获取 getDeviceNo
	 * 
	 * @return
	 */
	public static String getDeviceNo(Context context) {
		if (userdata == null) {
			userdata = new UserData(context);
		}
		return (userdata.getString("DeviceNo"));
	}

	/**
	 * Fixed value; it is not read from preferences. The system property sanwang.server.url
	 * points it elsewhere.
	 */
	public static String getServerUrl() {
		return System.getProperty("sanwang.server.url", "http://pda.server.example:8001/HttpService");
	}

}
