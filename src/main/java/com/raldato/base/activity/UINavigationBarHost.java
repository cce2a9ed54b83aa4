package com.raldato.base.activity;

import android.os.Build;
import android.view.Window;

/**
 * 带导航栏的界面（Activity、FragmentActivity）共用的导航栏设置。
 */
public interface UINavigationBarHost
{
	UINavigationBar getNavigationBar();

	Window getWindow();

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
		if (statusBar && Build.VERSION.SDK_INT >= 21)
		{
			getWindow().setStatusBarColor(color);
		}
	}
}
