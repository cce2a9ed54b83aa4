/*
 * Behaves exactly like ESButton and adds no members.
 */
package com.raldato.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 打开类按钮：受状态保护（app:wantedState）。
 */
public class ESButtonOpen extends ESButton
{
	public ESButtonOpen(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
