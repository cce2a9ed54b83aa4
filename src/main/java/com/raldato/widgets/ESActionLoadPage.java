/*
 * Invisible view that, when execute is called, takes the received parameters from its host base
 * Activity and passes them back to that Activity's release. It does nothing when its context is
 * not that Activity, such as a wrapping context.
 */
package com.raldato.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.raldato.base.activity.Activity;

/**
 * 页面载入动作（不显示）：execute() 用界面收到的参数重新填充界面的控件。
 */
public class ESActionLoadPage extends View
{
	public ESActionLoadPage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// GONE, so it takes no space in the layout and validate's tree walk skips it.
		setVisibility(GONE);
	}

	public void execute()
	{
		if (getContext() instanceof Activity)
		{
			Activity activity = (Activity) getContext();
			activity.release(activity.getReceiveDataParams());
		}
	}
}
