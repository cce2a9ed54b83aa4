/*
 * Copies the bundled SQLite file from assets into the app's databases directory on first run. It
 * points SQLiteOpenbase at that file and records the name and path in the "checked" preferences.
 * It also mirrors the file into the files directory. write2SDCard copies the same file to the
 * SD-card path, so write must have created it first.
 */
package com.bralavio.sanwang.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.raldato.core.sqlite.SQLiteOpenbase;

import java.io.File;

public class DatabaseTools {
	public static String appPath; // 应用的存在路径
	public static String DbName = "sanwang294.s3db"; // 数据库名

	public static void write(Context context) {
		try {
			appPath = (context.getApplicationContext().getFilesDir()).getAbsolutePath();
			// Every "files" in the path becomes "databases"; for example /data/data/app/files
			// turns into /data/data/app/databases/.
			appPath = appPath.replace("files", "databases") + "/";
			// These static settings tell SQLiteOpenbase where to open the database.
			SQLiteOpenbase.DB_NAME = DbName;
			SQLiteOpenbase.DB_PATH = appPath;

			File file = new File(appPath);

			if (!file.exists()) // 如果数据库目录不存在
			{
				file.mkdir(); // 新建数据库目录
			}
			// An existing database file is kept, so the asset is copied only when the file is
			// missing.
			if (!com.raldato.core.helper.File.exists(appPath + DbName)) // 如果数据库文件不存在
			{
				byte[] bytes = com.raldato.core.helper.File.getAssetsByte(DbName, context); // 从assets中得到数据库字节数组
				com.raldato.core.helper.File.write(appPath + DbName, bytes); // 写文件
			} // if

			// 副本写在应用私有的 files 目录，不写外部存储（其他应用可读）
			com.raldato.core.helper.File.write(context.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + DbName,
					com.raldato.core.helper.File.readFile(appPath + DbName)); // 写文件

			SharedPreferences.Editor mEditor = context.getSharedPreferences("checked", Context.MODE_PRIVATE).edit();

			mEditor.putString("DB_NAME", DbName);
			mEditor.putString("DB_PATH", appPath);
			// commit() writes synchronously before returning.
			mEditor.commit();
		} catch (Exception e) {
			Log.e("初始化错误：", e.getMessage());

		}
	}
	public static void write2SDCard(Context context) {
		try {
			appPath = (context.getApplicationContext().getFilesDir()).getAbsolutePath();
			appPath = appPath.replace("files", "databases") + "/";
			SQLiteOpenbase.DB_NAME = DbName;
			SQLiteOpenbase.DB_PATH = appPath;


			// Reads from the databases directory, so this fails and only logs if write has not
			// created the file yet.
			com.raldato.core.helper.File.write(com.raldato.core.helper.File.getSDCardPath() + "//" + DbName,
					com.raldato.core.helper.File.readFile(appPath + DbName)); // 写文件


		} catch (Exception e) {
			Log.e("初始化错误：", e.getMessage());

		}
	}
}
