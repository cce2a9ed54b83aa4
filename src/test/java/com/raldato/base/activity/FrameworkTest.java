package com.raldato.base.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bralavio.sanwang.AppTest;
import com.bralavio.sanwang.R;
import com.bralavio.sanwang.activity.call.TelephoneCall;
import com.bralavio.sanwang.activity.change.WorkYouXian_JiHuo_Eoc;
import com.bralavio.sanwang.activity.home.Main_TabHost;
import com.bralavio.sanwang.activity.workinfo.WorkYouXian_CuiAnZhuang;
import com.bralavio.sanwang.activity.workinfo.WorkYouXian_DianShi_WeiXiu;
import com.bralavio.sanwang.activity.workinfo.WorkYouXian_FanDan;
import com.bralavio.sanwang.activity.workinfo.WorkYouXian_FanDan_LiShi;
import com.bralavio.sanwang.itemData.Users;
import com.raldato.base.helper.ActivityManager;
import com.raldato.core.helper.Basic;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Issue 3: the com.raldato framework as the app's screens use it. */
public class FrameworkTest extends AppTest
{
	@Test
	public void detailScreenIsFilledByIdNameCollectsItsGroupsAndShowsButtonsByState()
	{
		signIn("1001", "123456");
		WorkYouXian_CuiAnZhuang detail = open(WorkYouXian_CuiAnZhuang.class, "billno", "SN0009", "custname", "赵女士",
				"mobil", "13900000009", "detailaddr", "香港中路1号", "state", "0");
		assertEquals("SN0009", text(detail, R.id.billNo));
		assertEquals("赵女士", text(detail, R.id.custName));
		assertEquals("13900000009", text(detail, R.id.mobil));
		assertNotNull(byText(detail.getWindow().getDecorView(), "提单"));
		assertNull(byText(detail.getWindow().getDecorView(), "回单"));

		click(detail, "电话");
		TelephoneCall call = next(detail, TelephoneCall.class);
		idle();
		assertNotNull("ForCall number listed", byText(call.getWindow().getDecorView(), "13900000009"));
		assertEquals("赵女士", text(call, R.id.custName));

		click(detail, "提单");
		dialogButton("取消");
		assertNull(byText(detail.getWindow().getDecorView(), "提单"));
		((TextView) detail.findViewById(R.id.remark)).setText("已联系客户");
		click(detail, "回单");
		dialogButton("确定");
		waitFor("the server's refusal of the ForSave fields", new Callable<Boolean>()
		{
			public Boolean call()
			{
				return "工单SN0009未提取，不能回单".equals(toast());
			}
		});
		assertFalse(detail.isFinishing());
	}

	@Test
	public void rescheduleRefusesAPastDateThenRefreshesTheOpenerAndKeepsChineseText()
	{
		String memo = "客户出差，改到下周";
		assertEquals(memo, Basic.decode(Basic.encode(memo)));
		signIn("1001", "123456");
		WorkYouXian_DianShi_WeiXiu detail = open(WorkYouXian_DianShi_WeiXiu.class, "billNo", "SN0101", "custName", "钱先生",
				"userCardID", "8532000005", "billtype", "25", "state", "1");
		click(detail, "改约");
		final WorkYouXian_FanDan reschedule = next(detail, WorkYouXian_FanDan.class);
		assertEquals("SN0101", text(reschedule, R.id.billNo));
		((TextView) reschedule.findViewById(R.id.rollMemo)).setText(memo);
		click(reschedule, "修改预约时间");
		((TextView) reschedule.findViewById(R.id.date)).setText("2020-05-01 09:00");
		click(reschedule, "确定");
		assertEquals("预约日期不能小于当前日期！", toast());
		assertFalse(reschedule.isFinishing());

		((TextView) reschedule.findViewById(R.id.date)).setText("2099-05-01 09:00");
		click(reschedule, "确定");
		waitFor("the reschedule", new Callable<Boolean>()
		{
			public Boolean call()
			{
				return reschedule.isFinishing();
			}
		});
		assertEquals("改约成功!", toast());
		assertTrue("the opener's onRefresh passed the result on", detail.isFinishing());

		final WorkYouXian_FanDan_LiShi history = open(WorkYouXian_FanDan_LiShi.class, "billNo", "SN0101");
		waitFor("the reschedule history", new Callable<Boolean>()
		{
			public Boolean call()
			{
				return byText(history.getWindow().getDecorView(), "客户出差，改到下周") != null;
			}
		});
	}

	@Test
	public void deviceScreenRefusesAnEmptyRequiredFieldAndClosesOnASwipeRight()
	{
		WorkYouXian_JiHuo_Eoc activate = open(WorkYouXian_JiHuo_Eoc.class, "userNo", "8532000005", "billNo", "SN0101");
		assertEquals("8532000005", text(activate, R.id.userNo));
		click(activate, "激活");
		assertEquals("请输入网关MAC", toast());

		swipe(activate, 100, 140);
		assertFalse("a short swipe keeps the screen", activate.isFinishing());
		swipe(activate, 100, 400);
		assertTrue(activate.isFinishing());
	}

	@Test
	public void logoutClosesEveryOpenScreen()
	{
		Main_TabHost home = signIn("1001", "123456");
		home.findViewById(R.id.my_layout).performClick();
		idle();
		assertSame(home, ActivityManager.first());
		home.findViewById(R.id.btnQuit).performClick();
		dialogButton("退出");

		waitFor("the logout", new Callable<Boolean>()
		{
			public Boolean call()
			{
				return ShadowProcess.wasKilled(android.os.Process.myPid());
			}
		});
		assertTrue(home.isFinishing());
		assertEquals(0, ActivityManager.size());
		assertFalse(Users.getLoginState(RuntimeEnvironment.getApplication()));
	}

	private static <T extends android.app.Activity> T open(Class<T> screen, String... params)
	{
		DataCollection dc = new DataCollection();
		for (int i = 0; i < params.length; i += 2)
			dc.add(new Data(params[i], params[i + 1]));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(Context.EXTRA_PARAMS, dc);
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	private static String text(android.app.Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Clicks the button of the latest dialog that bears the text (a dialog's title may bear it too). */
	private static void dialogButton(String text)
	{
		View button = button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		assertNotNull("no \"" + text + "\" button in the dialog", button);
		button.performClick();
		idle();
	}

	private static View button(View view, String text)
	{
		if (view instanceof Button && text.equals(((Button) view).getText().toString()))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			View found = button(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	private static void swipe(android.app.Activity activity, float fromX, float toX)
	{
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 310, 0));
		idle();
	}
}
