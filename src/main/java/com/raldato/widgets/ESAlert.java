/*
 * Dialog that assembles a title, a message and a row of two buttons, cancel on the left and accept
 * on the right, through ESDialogs helpers. Labels and listeners can be changed after construction.
 * Each button's own handler dismisses first and then calls whichever listener is set at click
 * time.
 */
package com.raldato.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 确认对话框：标题、内容、“取消”与“确定”按钮；点击按钮先关闭对话框再调用对应的监听。
 */
public class ESAlert extends Dialog
{
	/**
	 * Kept as fields so the label setters can change the button texts after construction.
	 */
	private final Button mAcceptButton;

	private final Button mCancelButton;

	private View.OnClickListener mOnAcceptButtonClickListener;

	private View.OnClickListener mOnCancelButtonClickListener;

	public ESAlert(Context context, String title, String message)
	{
		super(context);
		ESDialogs.noTitle(this);
		LinearLayout panel = ESDialogs.panel(context);
		panel.addView(ESDialogs.text(context, title, 18, true));
		panel.addView(ESDialogs.text(context, message, 16, false));
		LinearLayout row = ESDialogs.row(context);
		mCancelButton = ESDialogs.button(context, "取消");
		mAcceptButton = ESDialogs.button(context, "确定");
		// Both buttons take their params from ESDialogs.weight(), so they get the same weight in
		// the row.
		row.addView(mCancelButton, ESDialogs.weight());
		row.addView(mAcceptButton, ESDialogs.weight());
		panel.addView(row);
		setContentView(panel);

		mAcceptButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Dismissing comes first, so the dialog closes even when no accept listener is
				// set.
				dismiss();
				if (mOnAcceptButtonClickListener != null)
				{
					mOnAcceptButtonClickListener.onClick(v);
				}
			}
		});
		mCancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Same order as the accept button: close first, then call the optional cancel
				// listener.
				dismiss();
				if (mOnCancelButtonClickListener != null)
				{
					mOnCancelButtonClickListener.onClick(v);
				}
			}
		});
	}

	public void setAcceptButtonText(String text)
	{
		mAcceptButton.setText(text);
	}

	public void setCancelButtonText(String text)
	{
		mCancelButton.setText(text);
	}

	/**
	 * Passing null clears the listener, and the button then only closes the dialog.
	 */
	public void setOnAcceptButtonClickListener(View.OnClickListener listener)
	{
		mOnAcceptButtonClickListener = listener;
	}

	public void setOnCancelButtonClickListener(View.OnClickListener listener)
	{
		mOnCancelButtonClickListener = listener;
	}
}
