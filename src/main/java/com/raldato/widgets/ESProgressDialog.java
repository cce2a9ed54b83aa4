/*
 * A ProgressDialog showing the given message that a touch outside it does not cancel.
 */
package com.raldato.widgets;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 等待框：转圈和一行文字。
 */
public class ESProgressDialog extends ProgressDialog
{
	public ESProgressDialog(Context context, String message)
	{
		super(context);
		setMessage(message);
		setCanceledOnTouchOutside(false);
	}
}
