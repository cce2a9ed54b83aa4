/*
 * SQLiteOpenHelper whose file path comes from the static DB_PATH and DB_NAME, read through
 * getDatabaseFile each time a helper is constructed. Schema creation and upgrade are empty at
 * version 1, so the file is opened as it is.
 */
package com.raldato.core.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 打开应用的本地数据库文件 DB_PATH + DB_NAME。DatabaseTools 在首次使用前写入这两个字段，
 * 并把 assets 中已含表结构的数据库复制到该位置，所以这里不建表。
 */
public class SQLiteOpenbase extends SQLiteOpenHelper
{
	public static String DB_NAME = "sanwang294.s3db";
	
	public static String DB_PATH;
	
	public SQLiteOpenbase(Context context)
	{
		super(context, getDatabaseFile(), null, 1);
	}
	
	// 数据库文件的完整路径；DB_PATH 未设置时使用应用的 databases 目录下的 DB_NAME
	static String getDatabaseFile()
	{
		if (DB_PATH == null || DB_PATH.length() == 0)
		{
			return DB_NAME;
		}
		// Example: DB_PATH "/data/x" and "/data/x/" both give "/data/x/" followed by DB_NAME, with
		// no doubled slash.
		return DB_PATH.endsWith("/") ? DB_PATH + DB_NAME : DB_PATH + "/" + DB_NAME;
	}
	
	@Override
	public void onCreate(android.database.sqlite.SQLiteDatabase db)
	{
	}
	
	@Override
	public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
}
