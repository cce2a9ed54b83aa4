/*
 * Starts screens by class name and keeps a static table of openers, keyed by an integer token that
 * only increases. Every read and write of the table is synchronized on it. An entry stays until
 * forget is called with its token.
 */
package com.raldato.base.activity;

import android.content.Intent;

import com.raldato.core.parse.DataCollection;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 按类名打开界面。参数（DataCollection）放在 Intent 的附加数据中；打开者（raldato 的
 * Activity、FragmentActivity 或 Fragment）登记在静态表中，Intent 只带它的序号，被打开的界面据此
 * 找到打开者（getParentActivity()、finishWithRefresh(dc) 调用打开者的 onRefresh(dc)）。
 */
public class Context
{
	static final String EXTRA_PARAMS = "com.raldato.params";

	static final String EXTRA_OPENER = "com.raldato.opener";

	private static final Map<Integer, Object> OPENERS = new HashMap<Integer, Object>();

	private static int sNextToken = 1;

	/**
	 * 供只持有 Context 的调用者（适配器等）使用，context 为 raldato 界面时它就是打开者。
	 * animated 为 false 时不使用切换动画；打开者不会被结束。
	 */
	public static void pushViewController(android.content.Context context, String activityClassName,
			DataCollection params, boolean animated)
	{
		push(context, context, activityClassName, params, animated);
	}

	static void push(android.content.Context context, Object opener, String activityClassName, DataCollection params,
			boolean animated)
	{
		Intent intent = new Intent();
		intent.setClassName(context, activityClassName);
		// A null params becomes an empty collection, so the opened screen always finds the extra.
		intent.putExtra(EXTRA_PARAMS, params == null ? new DataCollection() : params);
		if (opener instanceof Activity || opener instanceof FragmentActivity || opener instanceof Fragment)
		{
			synchronized (OPENERS)
			{
				// Tokens start at 1, so 0 is free to mean "no opener". A FragmentActivity opener
				// is registered too, but refresh passes it no data.
				int token = sNextToken++;
				OPENERS.put(token, opener);
				intent.putExtra(EXTRA_OPENER, token);
			}
		}
		// Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof android.app.Activity))
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		// overridePendingTransition(0, 0) must follow startActivity to suppress the transition
		// animation.
		if (!animated && context instanceof android.app.Activity)
		{
			((android.app.Activity) context).overridePendingTransition(0, 0);
		}
	}

	// 收到的参数（副本），没有时为空集合
	static DataCollection paramsOf(Intent intent)
	{
		DataCollection params = null;
		if (intent != null)
		{
			Serializable extra = intent.getSerializableExtra(EXTRA_PARAMS);
			if (extra instanceof DataCollection)
			{
				params = (DataCollection) ((DataCollection) extra).clone();
			}
		}
		// Without an intent, or without a DataCollection extra, callers still receive an empty
		// collection, never null.
		return params == null ? new DataCollection() : params;
	}

	// 打开者的序号，没有时为 0
	static int tokenOf(Intent intent)
	{
		return intent == null ? 0 : intent.getIntExtra(EXTRA_OPENER, 0);
	}

	static Object openerOf(int token)
	{
		synchronized (OPENERS)
		{
			return OPENERS.get(token);
		}
	}

	// 被打开的界面结束时注销它的打开者
	static void forget(int token)
	{
		if (token != 0)
		{
			synchronized (OPENERS)
			{
				OPENERS.remove(token);
			}
		}
	}

	// 把数据交给打开者的 onRefresh
	static void refresh(Object opener, DataCollection data)
	{
		if (opener instanceof Activity)
		{
			((Activity) opener).onRefresh(data);
		}
		else if (opener instanceof Fragment)
		{
			((Fragment) opener).onRefresh(data);
		}
	}
}
