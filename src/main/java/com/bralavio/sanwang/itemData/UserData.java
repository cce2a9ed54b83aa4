/*
 * Stores and reads string, boolean, int and long values by key in a privately opened
 * SharedPreferences file. All instances share one static preferences object, bound by the first
 * constructor call, and each put commits at once. Failures in put are dropped, and the getters
 * fall back to fixed defaults.
 */
package com.bralavio.sanwang.itemData;

import android.content.Context;
import android.content.SharedPreferences;

// 用户数据本地存储（SharedPreferences）
public class UserData {

	/**
	 * Shared by all instances; later constructor calls reuse it, so the context they pass is not
	 * used.
	 */
	private static SharedPreferences sharedPreferences;

	public UserData(Context context) {

		if (sharedPreferences == null) {
			sharedPreferences = context.getSharedPreferences("UserData",
					Context.MODE_PRIVATE);
		}
	}

	// 写入String类型值
	public void put(String itemName, String itemValue) {
		try {
			if (sharedPreferences != null) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString(itemName, itemValue);
				// commit writes synchronously before returning.
				editor.commit();
			}
		} catch (Exception e) {
			return;
		}
	}

	// 写入Boolean类型值
	public void put(String itemName, Boolean itemValue) {
		try {
			if (sharedPreferences != null) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean(itemName, itemValue);
				editor.commit();
			}
		} catch (Exception e) {
			return;
		}
	}

	// 写入Int类型值
	public void put(String itemName, int itemValue) {
		try {
			if (sharedPreferences != null) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putInt(itemName, itemValue);
				editor.commit();
			}
		} catch (Exception e) {
			return;
		}
	}

	// 写入Long类型值
	public void put(String itemName, long itemValue) {
		try {
			if (sharedPreferences != null) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putLong(itemName, itemValue);
				editor.commit();
			}
		} catch (Exception e) {
			return;
		}
	}

	// 读取String类型值
	public String getString(String itemName) {
		try {
			if (sharedPreferences != null) {
				// An unset key gives "", while a missing store or a failed read gives null.
				return sharedPreferences.getString(itemName, "");
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	// 读取Boolean类型值
	public Boolean getBoolean(String itemName) {
		try {
			if (sharedPreferences != null) {
				return sharedPreferences.getBoolean(itemName, false);
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	// 读取Int类型值
	public int getInt(String itemName) {
		try {
			if (sharedPreferences != null) {
				// -1 marks an unset key; Users.getUnReadMessageCount turns it into 0.
				return sharedPreferences.getInt(itemName, -1);
			}
		} catch (Exception e) {
			return -1;
		}
		return -1;
	}

	// 读取Long类型值
	public long getLong(String itemName) {
		try {
			if (sharedPreferences != null) {
				// An unset key gives -1, but a missing store or a failed read gives 0.
				return sharedPreferences.getLong(itemName, -1);
			}
		} catch (Exception e) {
			return 0;
		}
		return 0;
	}

}
