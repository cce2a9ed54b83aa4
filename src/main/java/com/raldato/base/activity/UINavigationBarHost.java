/*
 * Lets an Activity or FragmentActivity share navigation-bar behavior through default methods.
 * createNavigationBar builds a bar whose clicks call back into the implementer, and every setter
 * acts on whatever getNavigationBar returns, so that method must return the bar actually shown.
 */
package com.raldato.base.activity;

import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * 带导航栏的界面（Activity、FragmentActivity）共用的导航栏设置。
 */
public interface UINavigationBarHost
{
	UINavigationBar getNavigationBar();

	/**
	 * Declared so the default color method can reach the status bar; an Activity's own public
	 * getWindow satisfies it.
	 */
	Window getWindow();

	// 导航栏左侧按钮
	void onLeftClick();

	// 导航栏右侧文字
	void onRightClick();

	// 新建导航栏：左侧按钮调用 onLeftClick()，右侧文字调用 onRightClick()
	default UINavigationBar createNavigationBar(android.content.Context context)
	{
		final UINavigationBar bar = new UINavigationBar(context);
		// One listener serves both views: any view other than the left button is treated as the
		// right text.
		View.OnClickListener listener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (v == bar.mLeftButton)
				{
					onLeftClick();
				}
				else
				{
					onRightClick();
				}
			}
		};
		bar.mLeftButton.setOnClickListener(listener);
		bar.mRightText.setOnClickListener(listener);
		return bar;
	}

	default void setTitleText(String title)
	{
		getNavigationBar().mTitle.setText(title);
	}

	default void setRightText(String text)
	{
		getNavigationBar().mRightText.setText(text);
	}

	default void setUINavigationBarVisibility(int visibility)
	{
		getNavigationBar().setVisibility(visibility);
	}

	// statusBar 为 true 时状态栏也使用该颜色
	default void setUINavigationBarBackgroundColor(int color, boolean statusBar)
	{
		getNavigationBar().setBackgroundColor(color);
		// setStatusBarColor exists only from API 21, so on older versions only the bar itself
		// changes color.
		if (statusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			getWindow().setStatusBarColor(color);
		}
	}
}
