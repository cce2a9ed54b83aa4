/*
 * Keeps a process-wide stack of Activity references in one static LinkedList, newest at the head.
 * Every read or change of the list is synchronized on the class, and pop finishes the activity it
 * removed.
 */
package com.raldato.base.helper;

import android.app.Activity;

import java.util.LinkedList;

/**
 * 存活界面的栈：界面创建时入栈，结束或销毁时出栈；first() 为最近入栈的界面。
 */
public class ActivityManager
{
	private static final LinkedList<Activity> STACK = new LinkedList<Activity>();

	// 入栈（由基础界面在创建时调用）
	public static synchronized void push(Activity activity)
	{
		// An activity already present is not added again and keeps its current position.
		if (activity != null && !STACK.contains(activity))
		{
			STACK.addFirst(activity);
		}
	}

	// 移除（由基础界面在结束或销毁时调用）
	public static synchronized void remove(Activity activity)
	{
		STACK.remove(activity);
	}

	// 栈中界面数
	public static synchronized int size()
	{
		return STACK.size();
	}

	// 最近入栈的界面，栈空时为 null
	public static synchronized Activity first()
	{
		return STACK.isEmpty() ? null : STACK.getFirst();
	}

	// 弹出并结束最近入栈的界面
	public static void pop()
	{
		Activity activity;
		// Only the removal runs under the lock; finish is called after the lock is released.
		synchronized (ActivityManager.class)
		{
			if (STACK.isEmpty())
			{
				return;
			}
			activity = STACK.removeFirst();
		}
		// If finishing leads to remove being called for the same activity, that call finds
		// nothing, because pop already took it out.
		if (!activity.isFinishing())
		{
			activity.finish();
		}
	}
}
