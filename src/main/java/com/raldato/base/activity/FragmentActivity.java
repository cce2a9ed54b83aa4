/*
 * Base host screen that builds its layout under a navigation bar and binds views. Unlike Activity,
 * it reads no parameters and keeps no opener link.
 */
package com.raldato.base.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.bralavio.sanwang.utils.PermisstionUtil;
import com.raldato.base.helper.ActivityManager;

/**
 * 承载 Fragment 的基础界面：onCreate 在导航栏下面载入 @SetContentView 的布局并给 @BindView 字段赋值。
 */
public class FragmentActivity extends android.support.v4.app.FragmentActivity implements UINavigationBarHost
{
	private UINavigationBar mNavigationBar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ActivityManager.push(this);
		// Must be requested before the setContentView call below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mNavigationBar = createNavigationBar(this);
		View[] content = new View[1];
		LinearLayout root = Screens.build(this, mNavigationBar, Screens.layoutOf(getClass()), content);
		setContentView(root);
		Screens.bind(this, FragmentActivity.class, content[0]);
	}

	// 导航栏左侧按钮
	public void onLeftClick()
	{
		finish();
	}

	// 导航栏右侧文字
	public void onRightClick()
	{
	}

	@Override
	public UINavigationBar getNavigationBar()
	{
		return mNavigationBar;
	}

	@Override
	public void finish()
	{
		ActivityManager.remove(this);
		super.finish();
	}

	@Override
	protected void onDestroy()
	{
		// Removing again here covers a screen destroyed without finish being called.
		ActivityManager.remove(this);
		super.onDestroy();
	}

	// 权限申请的应答交给发起申请的 PermisstionUtil
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwarding lets PermisstionUtil run the callbacks parked for this screen.
		PermisstionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}
}
