/*
 * Runs a raw SQL script on the helper's writable database by splitting it with
 * SQLiteDatabase.split and executing each statement in order, with no transaction and no bound
 * parameters.
 */
package com.raldato.core.sqlite;

/**
 * 在 SQLiteOpenbase 打开的数据库上直接执行 SQL 文本（可含以 ';' 分隔的多条语句）。
 */
public class Database
{
	private SQLiteOpenbase openbase;
	
	public Database(SQLiteOpenbase openbase)
	{
		this.openbase = openbase;
	}
	
	public void executeSql(String sql)
	{
		android.database.sqlite.SQLiteDatabase db = openbase.getWritableDatabase();
		// split drops empty statements, so "a;;b;" runs just two statements.
		for (String statement : SQLiteDatabase.split(sql))
		{
			db.execSQL(statement);
		}
	}
}
