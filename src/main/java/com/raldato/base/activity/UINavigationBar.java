/*
 * Builds a fixed-height bar in code with three children placed by RelativeLayout rules: a
 * transparent left button, a single-line centered title and a clickable right text. The children
 * are package-visible fields, so UINavigationBarHost can attach click handling and set their
 * texts. The background color is read from BACKGROUND_COLOR once, in the constructor.
 */
package com.raldato.base.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 界面顶部的导航栏：左侧“返回”按钮、居中的标题、右侧文字按钮。
 * 新建的导航栏使用静态的 BACKGROUND_COLOR 作为背景色。
 */
public class UINavigationBar extends RelativeLayout
{
	/**
	 * Mutable and static: a change affects only bars constructed afterwards, and bars already
	 * built keep their color.
	 */
	public static int BACKGROUND_COLOR = Color.parseColor("#1E88E5");

	/**
	 * Package-visible so UINavigationBarHost can tell the left button apart from the right text in
	 * its shared click listener.
	 */
	final Button mLeftButton;

	final TextView mTitle;

	final TextView mRightText;

	UINavigationBar(android.content.Context context)
	{
		super(context);
		// The same 48dp value is the bar's minimum height and the height of every child's layout
		// params, so all three children fill the bar vertically.
		int height = dp(48);
		setBackgroundColor(BACKGROUND_COLOR);
		setMinimumHeight(height);

		mLeftButton = new Button(context);
		mLeftButton.setText("返回");
		mLeftButton.setTextColor(Color.WHITE);
		mLeftButton.setBackgroundColor(Color.TRANSPARENT);
		mLeftButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		LayoutParams left = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
		left.addRule(ALIGN_PARENT_LEFT);
		left.addRule(CENTER_VERTICAL);
		addView(mLeftButton, left);

		mTitle = new TextView(context);
		mTitle.setTextColor(Color.WHITE);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mTitle.setSingleLine(true);
		// A title too long for one line is cut with an ellipsis at its end.
		mTitle.setEllipsize(TextUtils.TruncateAt.END);
		mTitle.setGravity(Gravity.CENTER);
		LayoutParams title = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
		title.addRule(CENTER_IN_PARENT);
		addView(mTitle, title);

		mRightText = new TextView(context);
		mRightText.setTextColor(Color.WHITE);
		mRightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		mRightText.setGravity(Gravity.CENTER);
		mRightText.setPadding(dp(12), 0, dp(12), 0);
		mRightText.setClickable(true);
		LayoutParams right = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
		right.addRule(ALIGN_PARENT_RIGHT);
		right.addRule(CENTER_VERTICAL);
		addView(mRightText, right);
	}

	public void setLeftButtonVisibility(int visibility)
	{
		mLeftButton.setVisibility(visibility);
	}

	private int dp(int value)
	{
		// Adding 0.5 before truncating rounds to the nearest pixel: 12dp at density 1.33 is 15.96,
		// plus 0.5 is 16.46, stored as 16.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
