/*
 * Base screen that builds its layout under a navigation bar, binds views, fills them from the
 * parameters it was opened with, and links itself to the screen that opened it. onCreate looks up
 * the opener from the token in the intent and records itself as that opener's latest child. It
 * then builds, binds, fills and applies states before initView. Both finish and onDestroy call
 * leave, which unregisters the screen and clears the opener's link. Results flow back through
 * finishWithRefresh to the opener's onRefresh.
 */
package com.raldato.base.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.bralavio.sanwang.utils.PermisstionUtil;
import com.raldato.base.helper.ActivityManager;
import com.raldato.core.interfaces.IChildView;
import com.raldato.core.interfaces.IValidator;
import com.raldato.core.parse.DataCollection;

import java.util.List;

/**
 * 基础界面：onCreate 在导航栏下面载入 @SetContentView 的布局，给 @BindView 字段赋值，
 * 用收到的参数按名称填充控件，按状态显示控件，然后调用 initView()。
 */
public class Activity extends android.app.Activity implements IChildView, IValidator, UINavigationBarHost
{
	// 打开本界面时收到的参数
	protected DataCollection mTransferParams;

	private UINavigationBar mNavigationBar;

	/**
	 * The inflated layout without the navigation bar; release, collect, validator, getViews and
	 * state handling all work on it.
	 */
	private View mContentView;

	/**
	 * Token under which the opener is registered in Context, or 0 when there is none.
	 */
	private int mOpenerToken;

	/**
	 * The opener found by that token: a raldato Activity, FragmentActivity or Fragment, or null.
	 */
	private Object mOpener;

	// 本界面最近打开的界面（released() 结束它）
	private Activity mPushedChild;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ActivityManager.push(this);
		// requestWindowFeature must come before setContentView, which is called further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// When the opener is a raldato Activity, it is told this screen is now its latest child,
		// which its released() later finishes.
		mOpenerToken = Context.tokenOf(getIntent());
		mOpener = Context.openerOf(mOpenerToken);
		if (mOpener instanceof Activity)
		{
			((Activity) mOpener).mPushedChild = this;
		}
		// Called for its side effect: it loads mTransferParams from the intent before the views
		// are filled.
		getReceiveDataParams();

		mNavigationBar = createNavigationBar(this);
		View[] content = new View[1];
		LinearLayout root = Screens.build(this, mNavigationBar, Screens.layoutOf(getClass()), content);
		// build hands back the inflated layout through the one-slot array, so binding, filling and
		// state checks work on it and not on the navigation bar.
		mContentView = content[0];
		setContentView(root);

		Screens.bind(this, Activity.class, mContentView);
		Screens.release(mContentView, mTransferParams);
		initStateControlWithView();
		initView();
	}

	// 控件绑定、参数填充完成后调用
	public void initView()
	{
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

	// 本界面打开的界面以 finishWithRefresh(dc) 结束时调用；未覆盖时交回的数据（同名替换）并入本界面收到的参数 mTransferParams
	public void onRefresh(DataCollection data)
	{
		// Each incoming item replaces any stored item of the same name: get finds the old item and
		// remove drops it before add. For example, an incoming "status" replaces the stored
		// "status" instead of sitting beside it.
		for (int i = 0; data != null && i < data.size(); i++)
		{
			getReceiveDataParams().remove(getReceiveDataParams().get(data.get(i).getName()));
			getReceiveDataParams().add(data.get(i));
		}
	}

	@Override
	public UINavigationBar getNavigationBar()
	{
		return mNavigationBar;
	}

	public void pushViewController(String activityClassName, boolean animated)
	{
		pushViewController(activityClassName, null, animated);
	}

	/**
	 * 按类名打开界面并传入参数；本界面不结束，被打开的界面可以 finishWithRefresh(dc) 回到本界面的 onRefresh(dc)。
	 */
	public void pushViewController(String activityClassName, DataCollection params, boolean animated)
	{
		Context.push(this, this, activityClassName, params, animated);
	}

	public DataCollection getReceiveDataParams()
	{
		if (mTransferParams == null)
		{
			mTransferParams = Context.paramsOf(getIntent());
		}
		return mTransferParams;
	}

	// 打开本界面的 raldato Activity，没有时为 null
	public Activity getParentActivity()
	{
		return mOpener instanceof Activity ? (Activity) mOpener : null;
	}

	// 结束本界面；refresh 为 true 时打开者的 onRefresh 收到空集合
	public void finish(boolean refresh)
	{
		if (refresh)
		{
			finishWithRefresh(new DataCollection());
		}
		else
		{
			finish();
		}
	}

	// 结束本界面并把 data 交给打开者的 onRefresh
	public void finishWithRefresh(DataCollection data)
	{
		// The opener is captured before finishing, and onRefresh runs only after finish has
		// unregistered this screen and forgotten its token.
		Object opener = mOpener;
		finish();
		Context.refresh(opener, data);
	}

	@Override
	public void finish()
	{
		leave();
		super.finish();
	}

	@Override
	protected void onDestroy()
	{
		// leave runs here as well as in finish, so a screen destroyed without finish is also
		// unregistered.
		leave();
		super.onDestroy();
	}

	// 退出界面栈并注销打开者
	private void leave()
	{
		ActivityManager.remove(this);
		Context.forget(mOpenerToken);
		// The link is cleared only while it still points here, so a newer child pushed later stays
		// linked.
		if (mOpener instanceof Activity && ((Activity) mOpener).mPushedChild == this)
		{
			((Activity) mOpener).mPushedChild = null;
		}
	}

	// 按名称（不区分大小写）把数据填入本界面的控件
	public void release(DataCollection data)
	{
		Screens.release(mContentView, data);
	}

	// 本界面打开的界面交回后调用：结束那个界面
	public void released()
	{
		// The field is cleared before finishing the child, so the child's own leave finds no link
		// to clear.
		Activity child = mPushedChild;
		mPushedChild = null;
		if (child != null && !child.isFinishing())
		{
			child.finish();
		}
	}

	// 采集签名含 group 的控件的数据（名称为控件id名）
	public DataCollection collect(String group)
	{
		return Screens.collect(mContentView, group);
	}

	// 校验显示中的控件，第一个不合法的控件提示后返回 false
	@Override
	public Boolean validator()
	{
		return Screens.validate(mContentView);
	}

	// 布局的根控件及其全部子控件，先序
	@Override
	public List<View> getViews()
	{
		return Screens.views(mContentView);
	}

	// 受状态保护的控件：期望状态等于其状态隐藏控件的值时显示，否则隐藏
	public void initStateControlWithView()
	{
		Screens.protectStates(mContentView);
	}

	public static int dip2px(android.content.Context context, float dp)
	{
		// Adding 0.5 before truncating rounds to the nearest pixel: 1dp at density 1.5 is 1.5 +
		// 0.5 = 2.0, giving 2 instead of a truncated 1.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	// 权限申请的应答交给发起申请的 PermisstionUtil
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwarding lets PermisstionUtil run the callbacks parked for this activity; without it
		// they would never run.
		PermisstionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}
}
