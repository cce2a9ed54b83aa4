/*
 * A plain Switch with no added behaviour; it reads none of the shared layout attributes.
 */
package com.raldato.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * 开关按钮。
 */
public class ESSwitchButton extends Switch
{
	public ESSwitchButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
