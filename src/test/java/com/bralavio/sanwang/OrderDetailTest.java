/*
 * Opens order detail screens from the home lists and drives their actions against the test server
 * and the local database: taking an order, a take the server refuses, rescheduling with its input
 * checks and history, combined orders with their children, and the 催安装 take and reply. list()
 * finds the visible home fragment's list once it has rows, row() lays that list out tall enough to
 * find a row by its bill number, and open() taps the row and returns the screen it starts. local()
 * reads an order's state from the local spBillInfo table and serverOrder() reads a field of the
 * server's in-memory order, so each action is checked on both sides. Taken orders are reached by
 * calling takenTab() before open().
 */
package com.bralavio.sanwang;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.bralavio.sanwang.activity.home.Main_TabHost;
import com.bralavio.sanwang.activity.workinfo.*;
import com.bralavio.sanwang.application.CatvApplication;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Map;

import static org.junit.Assert.*;

/** A list row opens its detail screen; take (nb04), reschedule (nb06), combined orders, 催安装. */
public class OrderDetailTest extends AppTest
{
	/** The list of the home tab on show, once the server's rows are in it, laid out. */
	private static RecyclerView list(final Main_TabHost home)
	{
		// A one-slot array lets the lambda set the found list; the loop keeps the last added,
		// unhidden fragment with a view.
		final RecyclerView[] rv = new RecyclerView[1];
		waitFor("the order list", () -> {
			for (Fragment f : home.getSupportFragmentManager().getFragments())
				if (f.isAdded() && !f.isHidden() && f.getView() != null)
					rv[0] = (RecyclerView) f.getView().findViewById(R.id.recyclerView);
			// The wait ends only when the list has an adapter with at least one row, so callers
			// never get an empty list.
			return rv[0] != null && rv[0].getAdapter() != null && rv[0].getAdapter().getItemCount() > 0;
		});
		return rv[0];
	}

	private static View row(RecyclerView rv, String billNo)
	{
		// An exact 480 by 20000 measure gives every row a child view, not only those that fit a
		// screen, so a null from row() means the order is not in the list at all.
		rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 480, 20000);
		for (int i = 0; i < rv.getChildCount(); i++)
			if (byText(rv.getChildAt(i), billNo) != null)
				return rv.getChildAt(i);
		// Null when no row contains the bill number, which tests use to assert that a row was
		// dropped.
		return null;
	}

	/** Taps the row of billNo in the home tab on show and returns the screen it opens. */
	private static <T extends Activity> T open(Main_TabHost home, String billNo, Class<T> screen)
	{
		View r = row(list(home), billNo);
		assertNotNull("no row " + billNo, r);
		// The click goes to the row's rootView rather than to the row itself.
		r.findViewById(R.id.rootView).performClick();
		return next(home, screen);
	}

	private static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void waitText(final Activity a, final int id, final String want)
	{
		// Used for fields the screen fills from a later server reply, which may not be there when
		// the screen opens.
		waitFor(want, () -> want.equals(text(a, id)));
	}

	private static boolean shown(Activity a, String text)
	{
		return byText(a.getWindow().getDecorView(), text) != null;
	}

	private static String local(String billNo)
	{
		DataCollection dc = new DataCollection();
		dc.add(new Data("billno", billNo));
		// Returns the state of the first matching row; null when the order is not stored, as for
		// SN0101 after its reschedule.
		for (DataCollection r : CatvApplication.DB.executeTable("spBillInfo", dc))
			return r.get("state").getStringValue();
		return null;
	}

	/** A field of the server's in-memory order (OrderServer has no query for it). */
	private Object serverOrder(String billNo, String field) throws Exception
	{
		return field(order(server, billNo), field);
	}

	private static void takenTab(Main_TabHost home)
	{
		home.findViewById(R.id.submit_layout).performClick();
		// Idling after the tap lets the taken tab's fragment be in place before list() searches
		// for it.
		idle();
	}

	/** Taps the date box, spins the picker to now + days and confirms it. */
	private static void pickDate(Activity a, int days)
	{
		a.findViewById(R.id.date).performClick();
		idle();
		// The date is now plus days: -1 gives yesterday, which the reschedule refuses, and 30
		// gives a date a month ahead, with Calendar carrying over month and year ends.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		picker(ShadowDialog.getLatestDialog().getWindow().getDecorView()).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialogClick("确定");
	}

	private static DatePicker picker(View v)
	{
		// Depth-first search of the dialog's view tree; returns the first DatePicker met, or null
		// when there is none.
		if (v instanceof DatePicker)
			return (DatePicker) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (picker(((ViewGroup) v).getChildAt(i)) != null)
				return picker(((ViewGroup) v).getChildAt(i));
		return null;
	}

	@Test
	public void eachRoutedTypeShowsItsRowStateButtonsAndServerInfo()
	{
		Main_TabHost home = signIn("1001", "123456");
		// Each row holds the bill number, the screen class it must open, the customer name, the id
		// of a field filled from the server (0 if none) and that field's expected text (null if
		// none).
		Object[][] rows = {
				{"SN0001", WorkYouXian_DianShi_WeiXiu.class, "赵敏", 0, null},
				{"SN0007", WorkYouXian_DianShi_KaiTong.class, "郑洁", R.id.rayid, "GJ-SN-007"},
				{"SN0003", WorkYouXian_KuanDai.class, "孙丽", R.id.rayid, "GJ-SN-003"},
				{"SN0008", WorkYouXian_KuanDai_KaiTong.class, "王芳", R.id.rayid, "GJ-SN-008"},
				{"SN0005", WorkYouXian_SanWang.class, "周婷", R.id.OptNo, "OPT-SN-05"},
				{"SN0010", WorkYouXian_FuHe.class, "钱进", 0, null},
				{"SN0009", WorkYouXian_CuiAnZhuang.class, "赵敏", 0, null}};
		for (Object[] r : rows)
		{
			Activity d = open(home, (String) r[0], (Class<? extends Activity>) r[1]);
			String name = d.getClass().getSimpleName();
			assertEquals(name, r[0], text(d, R.id.billNo));
			assertEquals(name, r[2], text(d, R.id.custName));
			// An untaken order offers 提单 only, never 回单 or 改约.
			assertTrue(name, shown(d, "提单") && !shown(d, "回单") && !shown(d, "改约"));
			// Only some screens have restypestr; an untaken order reads 响应超时 here, a taken one 已响应
			// below.
			if (d.findViewById(R.id.restypestr) != null)
				waitText(d, R.id.restypestr, "响应超时");
			if (r[4] != null) // optical node by m18
				waitText(d, (Integer) r[3], (String) r[4]);
			// KuanDai_KaiTong is the one screen whose user card number is not long-clickable;
			// every other screen copies it to the clipboard with a toast.
			if (d instanceof WorkYouXian_KuanDai_KaiTong)
				assertFalse(d.findViewById(R.id.userCardID).isLongClickable()); // this screen copies nothing
			else
			{
				// Clearing earlier toasts makes toast() read the one from this long press.
				ShadowToast.reset();
				d.findViewById(R.id.userCardID).performLongClick();
				assertEquals("复制用户证号成功", toast());
				ClipboardManager cm = (ClipboardManager) d.getSystemService(Context.CLIPBOARD_SERVICE);
				assertEquals(name, text(d, R.id.userCardID), cm.getPrimaryClip().getItemAt(0).getText().toString());
			}
			// Going back returns to the home tab, so the next open() finds the list again.
			d.onBackPressed();
		}
		// On the taken tab the same screen type shows 回单 and 改约 instead of 提单.
		takenTab(home);
		Activity d = open(home, "SN0101", WorkYouXian_DianShi_WeiXiu.class);
		assertTrue(!shown(d, "提单") && shown(d, "回单") && shown(d, "改约"));
		waitText(d, R.id.restypestr, "已响应");
	}

	@Test
	public void takeMakesTheOrderTakenAndDropsItsRow() throws Exception
	{
		Main_TabHost home = signIn("1001", "123456");
		RecyclerView rv = list(home);
		// The row count before the take; a successful take leaves one row fewer.
		int rows = rv.getAdapter().getItemCount();
		Activity d = open(home, "SN0001", WorkYouXian_DianShi_WeiXiu.class);
		click(d, "提单");
		dialogClick("确定");
		waitFor("the take", d::isFinishing);
		assertEquals("提单成功", toast());
		// The server must hold state 1 with taker 1001, and the local copy must also say state 1.
		assertEquals("1/1001", serverOrder("SN0001", "state") + "/" + serverOrder("SN0001", "taker"));
		assertEquals("1", local("SN0001"));
		assertEquals(rows - 1, rv.getAdapter().getItemCount());
		assertNull(row(rv, "SN0001"));
	}

	@Test
	public void takeRefusedByTheServerShowsItsDescAndChangesNothing() throws Exception
	{
		Main_TabHost home = signIn("1001", "123456");
		RecyclerView rv = list(home);
		Activity d = open(home, "SN0002", WorkYouXian_DianShi_WeiXiu.class);
		// Operator 1002 takes the order through the server after the screen has opened but before
		// 1001 confirms, so 1001's take is refused.
		ask(server.getUrl(), "1002", "nb04", "billNo", "SN0002"); // 李四 takes it first
		click(d, "提单");
		dialogClick("确定");
		waitFor("the refusal", () -> "工单SN0002已被提取".equals(toast()));
		// On refusal the screen stays open, the server keeps taker 1002, and the local state (0)
		// and the row are unchanged.
		assertFalse(d.isFinishing());
		assertEquals("1002", serverOrder("SN0002", "taker"));
		assertEquals("0", local("SN0002"));
		assertNotNull(row(rv, "SN0002"));
	}

	@Test
	public void rescheduleRefusesBadInputThenSendsItAndDropsTheRow() throws Exception
	{
		Main_TabHost home = signIn("1001", "123456");
		takenTab(home);
		RecyclerView rv = list(home);
		Activity d = open(home, "SN0101", WorkYouXian_DianShi_WeiXiu.class);
		click(d, "改约");
		Activity f = next(d, WorkYouXian_FanDan.class);
		// The checks come in this order: memo first, then a chosen time, then a date not before
		// today.
		click(f, "确定");
		assertEquals("请填写改约备注！", toast());
		((TextView) f.findViewById(R.id.rollMemo)).setText("客户出差，改到下月");
		click(f, "确定");
		assertEquals("请选择预约时间！", toast());
		click(f, "修改预约时间");
		pickDate(f, -1);
		click(f, "确定");
		assertEquals("预约日期不能小于当前日期！", toast());
		// ifrebook still 0 shows that none of the refused attempts reached the server.
		assertEquals("0", serverOrder("SN0101", "ifrebook"));
		pickDate(f, 30);
		// The server is expected to store the picked date followed by the half-day chosen in the
		// time dialog, e.g. the date text plus " 下午".
		String date = text(f, R.id.date) + " 下午";
		f.findViewById(R.id.time).performClick();
		dialogClick("下午");
		click(f, "确定");
		waitFor("the reschedule", f::isFinishing);
		assertEquals("改约成功!", toast());
		// A successful reschedule closes both the form and the detail screen behind it.
		assertTrue(d.isFinishing());
		assertEquals(date, serverOrder("SN0101", "bookTimeStr"));
		// The order leaves the local table and the list, yet stays taken on the server, which the
		// second half uses.
		assertNull(local("SN0101"));
		assertNull(row(rv, "SN0101"));

		// the order, still taken, lists its reschedule on 改约's 改约历史
		takenTab(home);
		Activity d2 = open(home, "SN0101", WorkYouXian_DianShi_WeiXiu.class);
		click(d2, "改约");
		Activity again = next(d2, WorkYouXian_FanDan.class);
		click(again, "改约历史");
		Activity h = next(again, WorkYouXian_FanDan_LiShi.class);
		final RecyclerView hl = (RecyclerView) h.findViewById(R.id.listView);
		// The history list is searched only once its adapter is set.
		waitFor("the history", () -> hl.getAdapter() != null);
		assertNotNull(row(hl, date));
		assertNotNull(row(hl, "客户出差，改到下月"));
	}

	@Test
	public void combinedOrderLoadsItsChildrenOpensThemAndTakesThem() throws Exception
	{
		Main_TabHost home = signIn("1001", "123456");
		Activity c = open(home, "SN0010", WorkYouXian_FuHe.class);
		assertTrue(shown(c, "提单") && !shown(c, "改约"));
		// Child SN0010-2 appearing locally with state 0 shows the children have been loaded.
		waitFor("children by nb031", () -> "0".equals(local("SN0010-2")));
		click(c, "子工单");
		dialogClick("宽带市区维修");
		Activity k = next(c, WorkYouXian_KuanDai.class);
		assertEquals("SN0010-2", text(k, R.id.billNo));
		assertTrue(shown(k, "提单"));
		k.onBackPressed();
		// Taking the combined order is expected to take it and both its children on the server,
		// with the children stored locally as state 1.
		click(c, "提单");
		dialogClick("确定");
		waitFor("the take", c::isFinishing);
		for (String b : new String[] {"SN0010-1", "SN0010-2", "SN0010"})
			assertEquals(b, "1001", serverOrder(b, "taker"));
		assertEquals("1", local("SN0010-1"));

		takenTab(home);
		Activity t = open(home, "SN0104", WorkYouXian_FuHe.class);
		assertTrue(!shown(t, "提单") && shown(t, "改约"));
		// A taken combined order's children are stored with state 1, so the wait ends on that
		// state.
		waitFor("children by nb052", () -> "1".equals(local("SN0104-1")));
		click(t, "子工单");
		dialogClick("有线电视装机");
		Activity w = next(t, WorkYouXian_DianShi_WeiXiu.class);
		assertEquals("SN0104-1", text(w, R.id.billNo));
		// The child of a taken combined order opens as taken, offering 回单.
		assertTrue(shown(w, "回单"));
	}

	@Test
	public void cuiAnZhuangIsTakenThenItsFieldsAreSubmitted() throws Exception
	{
		Main_TabHost home = signIn("1001", "123456");
		Activity c = open(home, "SN0009", WorkYouXian_CuiAnZhuang.class);
		click(c, "提单");
		dialogClick("确定");
		waitFor("the take", c::isFinishing);
		// The first half only takes the order; its reply fields are filled and sent after
		// reopening it from the taken tab.
		assertEquals("1001", serverOrder("SN0009", "taker"));

		takenTab(home);
		RecyclerView rv = list(home);
		c = open(home, "SN0009", WorkYouXian_CuiAnZhuang.class);
		((TextView) c.findViewById(R.id.custreflect)).setText("客户同意周六安装");
		click(c, "失败");
		click(c, "回单");
		dialogClick("确定");
		waitFor("the reply", c::isFinishing);
		assertEquals("回单成功", toast());
		// After the reply the server order's state is 2 and its reply map holds the entered
		// reflection and the chosen result.
		assertEquals("2", serverOrder("SN0009", "state"));
		Map<?, ?> reply = (Map<?, ?>) serverOrder("SN0009", "reply");
		assertEquals("客户同意周六安装", reply.get("custreflect"));
		assertEquals("失败", reply.get("workResult"));
		assertNull(row(rv, "SN0009"));
	}
}
