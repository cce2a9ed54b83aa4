/*
 * Builds the plain views the dialogs here share: a white vertical panel with 16 dp padding, black
 * text lines, centred buttons and rows for equal-width buttons. Sizes go through dp so spacing
 * scales with screen density.
 */
package com.raldato.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 对话框共用的简单视图：白底竖直面板、标题、文字、按钮。
 */
final class ESDialogs
{
	private ESDialogs()
	{
	}

	static int dp(Context context, int value)
	{
		// Rounds to the nearest pixel: 8 dp at density 1.3125 is 10.5, and adding 0.5 before
		// truncation gives 11.
		return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	static Dialog noTitle(Dialog dialog)
	{
		// Window features must be requested before content is set, so callers apply this before
		// setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	static LinearLayout panel(Context context)
	{
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(Color.WHITE);
		int padding = dp(context, 16);
		panel.setPadding(padding, padding, padding, padding);
		return panel;
	}

	static TextView text(Context context, String text, int sp, boolean bold)
	{
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(Color.BLACK);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		if (bold)
		{
			view.setTypeface(Typeface.DEFAULT_BOLD);
		}
		view.setPadding(0, dp(context, 8), 0, dp(context, 8));
		// A null or empty text hides the line with GONE, so a missing title or message leaves no
		// blank gap.
		if (text == null || text.length() == 0)
		{
			view.setVisibility(View.GONE);
		}
		return view;
	}

	static Button button(Context context, String text)
	{
		Button button = new Button(context);
		button.setText(text);
		button.setGravity(Gravity.CENTER);
		return button;
	}

	static LinearLayout.LayoutParams weight()
	{
		// Zero width with weight 1 makes the buttons in a row share its width equally.
		return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
	}

	static LinearLayout row(Context context)
	{
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		return row;
	}
}
