/*
 * Looks up a named script in the sp table, splits it into statements and runs them inside one
 * transaction. Each statement's :name parameters are bound from a DataCollection, and the rows of
 * its last SELECT are returned. All instances share one static SQLiteOpenbase, which is reopened
 * when the database file path changes, and a static lock runs executions one at a time. skipQuoted
 * lets split and parameterNames ignore ';' and ':' inside quotes, bracketed names and comments.
 */
package com.raldato.core.sqlite;

import android.content.Context;
import android.database.Cursor;

import com.raldato.core.helper.DataIndexer;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;

import java.util.ArrayList;
import java.util.List;

/**
 * 按名称执行本地数据库中的语句。语句保存在表 sp(name, sql) 中，可含以 ';' 分隔的多条 SQL；
 * 每条 SQL 中的命名参数 :name 取 DataCollection 中同名（不区分大小写）记录项的值，缺少时为 ""。
 * 所有实例共用一个数据库连接，各次执行依次进行。
 */
public class SQLiteDatabase
{
	/**
	 * Guards the shared static openbase and openFile fields as well as each whole execution.
	 */
	private static final Object LOCK = new Object();
	
	private static SQLiteOpenbase openbase;
	
	private static String openFile;
	
	private Context context;
	
	public SQLiteDatabase(Context context)
	{
		// Keeps the application context for the shared helper, falling back to the given context
		// when getApplicationContext returns null.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}
	
	// 执行语句，不取结果
	public void execute(String name, DataCollection params)
	{
		executeTable(name, params);
	}
	
	// 执行语句，返回最后一条 SELECT 的结果行（列名 → 文本值，NULL 为 ""）
	public DataTable executeTable(String name, DataCollection params)
	{
		synchronized (LOCK)
		{
			android.database.sqlite.SQLiteDatabase db = open();
			DataTable table = new DataTable();
			// The script is looked up before the transaction begins, so an unknown name throws
			// IllegalArgumentException with nothing started.
			List<String> statements = split(findSql(db, name));
			db.beginTransaction();
			try
			{
				for (String statement : statements)
				{
					String[] args = bindArgs(statement, params);
					// Only statements starting with SELECT, in any case, return rows; a statement
					// starting with WITH or with a leading comment goes to execSQL instead.
					if (statement.regionMatches(true, 0, "SELECT", 0, 6))
					{
						// Each SELECT replaces table, so only the last SELECT's rows are returned,
						// and a script with no SELECT returns an empty table.
						table = query(db, statement, args);
					}
					else
					{
						db.execSQL(statement, args);
					}
				}
				// An exception from any statement skips this line, so endTransaction rolls back
				// every earlier statement of the script.
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
			return table;
		}
	}
	
	// 共用的连接；DatabaseTools 改了数据库位置时重新打开
	private android.database.sqlite.SQLiteDatabase open()
	{
		String file = SQLiteOpenbase.getDatabaseFile();
		// Comparing paths catches a changed DB_PATH or DB_NAME, and the old helper is closed
		// before a new one is made.
		if (openbase == null || !file.equals(openFile))
		{
			if (openbase != null)
			{
				openbase.close();
			}
			openbase = new SQLiteOpenbase(context);
			openFile = file;
		}
		return openbase.getWritableDatabase();
	}
	
	private static String findSql(android.database.sqlite.SQLiteDatabase db, String name)
	{
		// Only one matching row is used even if several rows share the name.
		Cursor cursor = db.rawQuery("SELECT sql FROM sp WHERE name = ?", new String[] { name });
		try
		{
			if (cursor.moveToFirst())
			{
				// A NULL sql column returns null here, which split turns into an empty list, so
				// nothing runs.
				return cursor.getString(0);
			}
		}
		finally
		{
			cursor.close();
		}
		throw new IllegalArgumentException("no statement named " + name);
	}
	
	private static DataTable query(android.database.sqlite.SQLiteDatabase db, String statement, String[] args)
	{
		DataIndexer indexer = new DataIndexer();
		Cursor cursor = db.rawQuery(statement, args);
		try
		{
			// The cursor is read completely into the table before the finally block closes it.
			indexer.loadDataSource(cursor);
		}
		finally
		{
			cursor.close();
		}
		return indexer.getAllData();
	}
	
	// 参数值按参数在语句中首次出现的顺序排列，即 SQLite 给 :name 编号的顺序
	private static String[] bindArgs(String statement, DataCollection params)
	{
		// Example: "UPDATE t SET a=:x WHERE b=:y OR c=:x" gives names [x, y], so args are the
		// values of x and y, and the repeated :x binds to the first slot again.
		List<String> names = parameterNames(statement);
		String[] args = new String[names.size()];
		for (int i = 0; i < args.length; i++)
		{
			args[i] = valueOf(params, names.get(i));
		}
		return args;
	}
	
	// 与 DataCollection.get 相同：第一个同名（不区分大小写）的记录项；跳过集合中的 null 项
	private static String valueOf(DataCollection params, String name)
	{
		if (params != null)
		{
			for (Data data : params)
			{
				if (data != null && data.getName() != null && data.getName().equalsIgnoreCase(name))
				{
					return data.getStringValue();
				}
			}
		}
		// Missing parameters bind as empty strings, not NULL.
		return "";
	}
	
	/**
	 * Finds each ':' followed by letters, digits or underscores outside quoted text and comments,
	 * and records each distinct name once in the order it is first seen. Names are case-sensitive
	 * here, so :Id and :id take separate slots, while valueOf matches both to the same item. A
	 * lone ':' with no name after it adds nothing.
	 */
	static List<String> parameterNames(String statement)
	{
		List<String> names = new ArrayList<String>();
		int length = statement.length();
		int i = 0;
		while (i < length)
		{
			int skip = skipQuoted(statement, i);
			if (skip > i)
			{
				i = skip;
				continue;
			}
			if (statement.charAt(i) == ':')
			{
				int end = i + 1;
				while (end < length && (Character.isLetterOrDigit(statement.charAt(end)) || statement.charAt(end) == '_'))
				{
					end++;
				}
				if (end > i + 1)
				{
					String name = statement.substring(i + 1, end);
					if (!names.contains(name))
					{
						names.add(name);
					}
				}
				// Scanning resumes right after the name, so ":a:b" yields both a and b.
				i = end;
				continue;
			}
			i++;
		}
		return names;
	}
	
	// 按 ';' 拆分，字符串、带引号的名称和注释中的 ';' 不算；去掉空语句
	static List<String> split(String sql)
	{
		List<String> statements = new ArrayList<String>();
		if (sql == null)
		{
			return statements;
		}
		int length = sql.length();
		int start = 0;
		int i = 0;
		while (i < length)
		{
			int skip = skipQuoted(sql, i);
			if (skip > i)
			{
				i = skip;
				continue;
			}
			if (sql.charAt(i) == ';')
			{
				// Example: "a;'x;y';b" splits into a, 'x;y' and b, because skipQuoted jumps over
				// the ';' inside the quotes.
				addStatement(statements, sql.substring(start, i));
				start = i + 1;
			}
			i++;
		}
		// The tail after the last ';' is kept, so a script without a trailing ';' still runs its
		// final statement.
		addStatement(statements, sql.substring(start));
		return statements;
	}
	
	private static void addStatement(List<String> statements, String statement)
	{
		// Statements are stored trimmed, which the SELECT prefix check in executeTable relies on.
		if (statement.trim().length() > 0)
		{
			statements.add(statement.trim());
		}
	}
	
	// 位置 i 处若是 '..'、".."、`..`、[..] 或注释，返回其后的位置，否则返回 i
	private static int skipQuoted(String sql, int i)
	{
		int length = sql.length();
		char c = sql.charAt(i);
		if (c == '\'' || c == '"' || c == '`')
		{
			int j = i + 1;
			while (j < length)
			{
				if (sql.charAt(j) == c)
				{
					// A doubled quote character is an escaped quote and stays inside the literal:
					// 'it''s' is one literal.
					if (j + 1 < length && sql.charAt(j + 1) == c)
					{
						j += 2;
						continue;
					}
					return j + 1;
				}
				j++;
			}
			// An unterminated quote runs to the end of the text, so nothing after it is split or
			// scanned for parameters.
			return length;
		}
		if (c == '[')
		{
			int j = sql.indexOf(']', i + 1);
			return j < 0 ? length : j + 1;
		}
		if (c == '-' && i + 1 < length && sql.charAt(i + 1) == '-')
		{
			// A line comment ends at the newline, which is skipped with it; without a newline it
			// runs to the end of the text.
			int j = sql.indexOf('\n', i + 2);
			return j < 0 ? length : j + 1;
		}
		if (c == '/' && i + 1 < length && sql.charAt(i + 1) == '*')
		{
			int j = sql.indexOf("*/", i + 2);
			return j < 0 ? length : j + 2;
		}
		return i;
	}
}
