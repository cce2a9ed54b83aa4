/*
 * Base fragment that builds its own navigation bar and layout in onCreateView, and remembers the
 * title, right text, visibility and color however early they are set. Each setter stores its value
 * and, once the bar exists, applies it at once. onCreateView reapplies the stored values to each
 * new bar, so settings made before the view exists are not lost.
 */
package com.raldato.base.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldato.core.parse.DataCollection;

/**
 * 基础 Fragment：onCreateView 在自己的导航栏下面载入 @SetContentView 的布局，给 @BindView 字段赋值，
 * 返回的根控件也由 getRootView() 给出。导航栏默认显示（不要导航栏时用 setUINavigationBarVisibility 隐藏），
 * 没有左侧按钮。
 */
public class Fragment extends android.support.v4.app.Fragment
{
	private View mRootView;

	private UINavigationBar mNavigationBar;

	// 导航栏建立前设置的值
	private int mNavigationBarVisibility = View.VISIBLE;

	private String mTitleText;

	private String mRightText;

	/**
	 * Integer rather than int, so that "no color set" (null) can be told apart from every real
	 * color value.
	 */
	private Integer mNavigationBarColor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		android.content.Context context = inflater.getContext();
		mNavigationBar = new UINavigationBar(context);
		// Fragments get no left button; only the right text is wired, to onRightClick.
		mNavigationBar.setLeftButtonVisibility(View.GONE);
		mNavigationBar.mRightText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onRightClick();
			}
		});
		mNavigationBar.setVisibility(mNavigationBarVisibility);
		// Null means never set, so the bar keeps its own default text.
		if (mTitleText != null)
		{
			mNavigationBar.mTitle.setText(mTitleText);
		}
		if (mRightText != null)
		{
			mNavigationBar.mRightText.setText(mRightText);
		}
		if (mNavigationBarColor != null)
		{
			mNavigationBar.setBackgroundColor(mNavigationBarColor);
		}
		View[] content = new View[1];
		mRootView = Screens.build(context, mNavigationBar, Screens.layoutOf(getClass()), content);
		// Binding uses the inflated layout, not the root that includes the bar, and stops the
		// field search at this base class.
		Screens.bind(this, Fragment.class, content[0]);
		return mRootView;
	}

	public View getRootView()
	{
		return mRootView;
	}

	// 导航栏右侧文字
	public void onRightClick()
	{
	}

	// 本 Fragment 打开的界面以 finishWithRefresh(dc) 结束时调用
	public void onRefresh(DataCollection data)
	{
	}

	public void setTitleText(String title)
	{
		mTitleText = title;
		if (mNavigationBar != null)
		{
			mNavigationBar.mTitle.setText(title);
		}
	}

	public void setRightText(String text)
	{
		mRightText = text;
		if (mNavigationBar != null)
		{
			mNavigationBar.mRightText.setText(text);
		}
	}

	public void setUINavigationBarVisibility(int visibility)
	{
		mNavigationBarVisibility = visibility;
		if (mNavigationBar != null)
		{
			mNavigationBar.setVisibility(visibility);
		}
	}

	// statusBar 为 true 时宿主界面的状态栏也使用该颜色
	public void setUINavigationBarBackgroundColor(int color, boolean statusBar)
	{
		mNavigationBarColor = color;
		if (mNavigationBar != null)
		{
			mNavigationBar.setBackgroundColor(color);
		}
		// Window.setStatusBarColor exists only from Android 5, and the fragment must be attached
		// for getActivity to supply a window.
		if (statusBar && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && getActivity() != null)
		{
			getActivity().getWindow().setStatusBarColor(color);
		}
	}

	/**
	 * 按类名打开界面并传入参数；被打开的界面可以 finishWithRefresh(dc) 回到本 Fragment 的 onRefresh(dc)。
	 */
	public void pushViewController(String activityClassName, DataCollection params, boolean animated)
	{
		// The host activity starts the screen, but the fragment itself is registered as the
		// opener, so its onRefresh receives the results.
		Context.push(getActivity(), this, activityClassName, params, animated);
	}
}
