/*
 * Formats the current date and time and parses date strings with SimpleDateFormat in the default
 * locale. Each call builds its own formatter, so no formatter is shared between threads.
 */
package com.raldato.core.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间帮助类。
 */
public class DateTimeHelper
{
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus 1, so Sunday (value 1) maps to index 0.
	 */
	private static final String[] WEEK_DAYS = { "日", "一", "二", "三", "四", "五", "六" };

	// 当前时间 yyyy-MM-dd HH:mm:ss
	public static String getNow()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
	}

	// 当前日期 yyyy-MM-dd
	public static String getToday()
	{
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
	}

	/**
	 * 按 format 解析两个时间，first 早于 second 时为 true；相等、晚于或无法解析时为 false。
	 */
	public static boolean compar(String first, String second, String format)
	{
		try
		{
			SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
			// SimpleDateFormat is lenient by default, so an out-of-range field such as month 13
			// rolls over into the next year instead of failing.
			Date a = sdf.parse(first);
			Date b = sdf.parse(second);
			return a.before(b);
		}
		catch (ParseException e)
		{
			return false;
		}
		catch (NullPointerException e)
		{
			return false;
		}
	}

	/**
	 * 日期（yyyy-MM-dd 开头）是星期几，以 prefix 开头，例如 ("2024-05-06", "周") 为 "周一"；无法解析时为 ""。
	 */
	public static String getDateOfWeek(String date, String prefix)
	{
		try
		{
			// parse(String) reads only the leading yyyy-MM-dd, so "2024-05-06 10:00" also works; a
			// null date throws inside the try and gives "".
			Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date.trim());
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(d);
			return (prefix == null ? "" : prefix) + WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
		}
		catch (Exception e)
		{
			return "";
		}
	}
}
