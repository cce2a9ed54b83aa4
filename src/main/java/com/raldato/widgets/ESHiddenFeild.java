/*
 * An ESTextView that hides itself with GONE on creation, keeping its collect, fill and validate
 * behaviour while taking no space.
 */
package com.raldato.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 隐藏的值控件（不显示）：可采集（app:collectSign）、可按名称填充；界面的状态值（id 为 state）也放在这里。
 */
public class ESHiddenFeild extends ESTextView
{
	public ESHiddenFeild(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setVisibility(GONE);
	}
}
