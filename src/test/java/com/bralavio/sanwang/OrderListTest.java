/*
 * Checks the two home order lists and the order filter screen against the test server's data and
 * the local order tables, and holds static helpers that other test classes import. rows() measures
 * and lays out the whole screen so a RecyclerView has child views, billNos() scrolls through every
 * adapter position to read each row's bill number, and drag() sends a synthetic touch drag to the
 * pull-to-refresh layout. popup(), items() and tap() work on a ListView inside the latest popup
 * window, and stored() reads a local table's bill numbers for operator 1001 in dept D01. The tests
 * compare the rows on screen with stored() after each load, so the local copy must follow every
 * page, refresh and take.
 */
package com.bralavio.sanwang;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bralavio.sanwang.activity.home.*;
import com.bralavio.sanwang.activity.workinfo.*;
import com.bralavio.sanwang.application.CatvApplication;
import com.bralavio.sanwang.itemData.Users;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home order lists (nb03 untaken, nb051 taken) and the order filter. */
public class OrderListTest extends AppTest
{
	@Test
	public void untakenOrdersPageAndReloadWithTheirLocalCopy() throws Exception
	{
		Main_TabHost home = signIn("1001", "123456");
		View tab = fragment(home, Main_TabHost_NoWorkList.class).getView();
		RecyclerView list = (RecyclerView) tab.findViewById(R.id.recyclerView);
		// The first page of untaken orders holds ten rows.
		waitRows(list, 10);
		View first = rows(home, list).get(0);
		assertEquals("2024-05-06 09:12:00", text(first, R.id.acceptTime));
		assertEquals("赵敏", text(first, R.id.custName));
		assertEquals("市南区香港中路10号1单元101", text(first, R.id.detailAddr));
		assertEquals("SN0001", text(first, R.id.billNo));
		assertEquals("有线电视维修", text(first, R.id.bussdesc));
		// The local table holds the same bill numbers as the list, in the same order.
		assertEquals(billNos(home, list), stored("spBillInfoList"));

		// a pull up at the list's end loads the next page (pageNumStart 10)
		list.scrollToPosition(9);
		// A negative dy drags upward from near the bottom of the layout; the next page brings two
		// more rows, 10 to 12, with SN0012 last.
		drag(home, tab, -400);
		waitRows(list, 12);
		assertEquals("SN0012", billNos(home, list).get(11));
		assertEquals(billNos(home, list), stored("spBillInfoList"));

		// another technician takes SN0002; a pull down reloads the first page and the local copy
		ask(server.getUrl(), "1002", "nb04", "billNo", "SN0002");
		list.scrollToPosition(0);
		// With SN0002 taken by 1002, the reloaded first page still holds ten rows, SN0011 moving
		// in to fill the gap.
		drag(home, tab, 400);
		waitRows(list, 10);
		List<String> shown = billNos(home, list);
		assertTrue(shown.toString(), !shown.contains("SN0002") && shown.contains("SN0011"));
		assertEquals(shown, stored("spBillInfoList"));
	}

	@Test
	public void takenOrdersTabReloadsStoresAndOpensCombinedOrder() throws Exception
	{
		Main_TabHost home = signIn("1001", "123456");
		waitRows((RecyclerView) home.findViewById(R.id.recyclerView), 10);
		// each tap of a tab brings a new fragment, with the title bar and its 工单筛选 as the first had
		home.findViewById(R.id.submit_layout).performClick();
		home.findViewById(R.id.nowork_layout).performClick();
		home.findViewById(R.id.submit_layout).performClick();
		View tab = fragment(home, Main_TabHost_WorkList.class).getView();
		// The new taken-tab fragment must carry the title bar's 已提工单 text.
		assertNotNull(byText(tab, "已提工单"));
		RecyclerView list = (RecyclerView) tab.findViewById(R.id.recyclerView);
		waitRows(list, 10);
		assertEquals("[SN0101, SN0102, SN0103, SN0104]", billNos(home, list).subList(0, 4).toString());
		assertEquals(billNos(home, list), stored("spBilledInfoList"));

		// Operator 1001 takes SN0003 through the server, so the refreshed taken list must start
		// with it.
		ask(server.getUrl(), "1001", "nb04", "billNo", "SN0003");
		list.scrollToPosition(0);
		drag(home, tab, 400);
		final Main_TabHost host = home;
		final RecyclerView taken = list;
		waitFor("the reload", new Callable<Boolean>()
		{
			public Boolean call()
			{
				// Bill numbers are read only once the list is back to ten rows, so rows of a
				// half-finished reload are not read.
				List<String> shown = taken.getAdapter().getItemCount() == 10 ? billNos(host, taken) : null;
				return shown != null && "SN0003".equals(shown.get(0));
			}
		});
		// SN0003 is placed first and the earlier taken orders shift down one place.
		assertEquals("[SN0003, SN0101, SN0102, SN0103, SN0104]", billNos(home, list).subList(0, 5).toString());
		assertEquals(billNos(home, list), stored("spBilledInfoList"));

		// Row 4 is now SN0104, a combined order, which opens the FuHe screen.
		rows(home, list).get(4).performClick();
		WorkYouXian_FuHe fuhe = next(home, WorkYouXian_FuHe.class);
		assertEquals("SN0104", text(fuhe.getWindow().getDecorView(), R.id.billNo));
		click(home, "工单筛选");
		next(home, Main_TabHost_WorkList_Select.class);
	}

	@Test
	public void filterChoicesFromLocalTablesNarrowTheQueryAndOpenTheRow()
	{
		final Main_TabHost home = signIn("1001", "123456");
		waitRows((RecyclerView) home.findViewById(R.id.recyclerView), 10);
		// The type popup is built from local tables, so the test waits until the sign-in has
		// stored a bill type version.
		waitFor("the bill types of the sign-in", () -> !"".equals(Users.getBillTypeVersion(home)));
		click(home, "工单筛选");
		Main_TabHost_WorkList_Select select = next(home, Main_TabHost_WorkList_Select.class);
		RecyclerView list = (RecyclerView) select.findViewById(R.id.recyclerView);
		waitRows(list, 10);

		select.findViewById(R.id.btnType).performClick();
		// Each popup list ends with a 全部 item; choosing 宽带 fills the child list with its four
		// types.
		assertEquals("[有线电视, 宽带, 三网融合, 复合工单, 催装, 全部]", items(R.id.parent_lv).toString());
		tap(R.id.parent_lv, "宽带");
		assertEquals("[宽带市区维修, 宽带郊区维修, 宽带装机, 宽带开通, 全部]", items(R.id.child_lv).toString());
		tap(R.id.child_lv, "全部");
		// The button label joins the parent and child choices with a hyphen.
		assertEquals("宽带-全部", text(select.getWindow().getDecorView(), R.id.btnType));
		waitRows(list, 4);
		// Broadband orders only: four rows.
		assertEquals("[SN0003, SN0004, SN0008, SN0011]", billNos(select, list).toString());

		select.findViewById(R.id.btnGrid).performClick();
		assertEquals("[市南一网格, 市南二网格, 全部]", items(R.id.lv).toString());
		tap(R.id.lv, "市南一网格");
		waitRows(list, 2);
		// The grid narrows the four to the two in 市南一网格, and rebooked orders (是) narrow them to
		// one, SN0011.
		assertEquals("[SN0003, SN0011]", billNos(select, list).toString());
		select.findViewById(R.id.btnIfRebook).performClick();
		tap(R.id.lv, "是");
		waitRows(list, 1);

		rows(select, list).get(0).performClick();
		WorkYouXian_KuanDai detail = next(select, WorkYouXian_KuanDai.class);
		assertEquals("SN0011", text(detail.getWindow().getDecorView(), R.id.billNo));
		// The order is untaken, so its detail screen offers 提单.
		assertNotNull(byText(detail.getWindow().getDecorView(), "提单"));
	}

	// ------------------------------------------------------------------ helpers

	static <T extends Fragment> T fragment(Main_TabHost home, Class<T> cls)
	{
		// Idling first lets pending fragment changes finish; when several fragments match, the
		// last listed one is returned, and null when none does.
		idle();
		T found = null;
		for (Fragment f : home.getSupportFragmentManager().getFragments())
			if (cls.isInstance(f))
				found = cls.cast(f);
		return found;
	}

	static void waitRows(final RecyclerView list, final int count)
	{
		waitFor(count + " rows", new Callable<Boolean>()
		{
			public Boolean call()
			{
				// The wait asks for exactly count rows, not at least count.
				return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
			}
		});
	}

	/** Lays the screen out (as a frame would) and returns the list's row views. */
	static List<View> rows(Activity activity, RecyclerView list)
	{
		// An exact 1080 by 1920 measure and layout stands in for a frame, so only rows that fit
		// that screen become children.
		View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 1080, 1920);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(list.getChildAt(i));
		return rows;
	}

	/** Bill numbers of all rows, scrolling through the list. */
	static List<String> billNos(Activity activity, RecyclerView list)
	{
		List<String> nos = new ArrayList<String>();
		for (int p = 0; p < list.getAdapter().getItemCount(); p++)
		{
			// Scrolling to p and laying out again binds a view holder for position p, which
			// findViewHolderForAdapterPosition needs to return one.
			list.scrollToPosition(p);
			rows(activity, list);
			nos.add(text(list.findViewHolderForAdapterPosition(p).itemView, R.id.billNo));
		}
		return nos;
	}

	static String text(View root, int id)
	{
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A finger drag of dy pixels (down > 0) over the list's pull-to-refresh layout, released. */
	static void drag(Activity activity, View screen, float dy)
	{
		View layout = screen.findViewById(R.id.refreshLayout);
		// Laying out first gives the refresh layout a nonzero width and height for the touch
		// points.
		rows(activity, (RecyclerView) screen.findViewById(R.id.recyclerView));
		float x = layout.getWidth() / 2f;
		// A downward drag starts 100 px below the top, an upward one 100 px above the bottom; four
		// moves of dy/4 each 20 ms apart follow, e.g. 100 px steps for dy 400, then release at y +
		// dy after 100 ms.
		float y = dy > 0 ? 100 : layout.getHeight() - 100;
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++)
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 4, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
		// Idling after the release lets the refresh or page load the gesture started begin.
		idle();
	}

	static ListView popup(int listId)
	{
		// Reads the application's latest popup window, so call it only after the button that opens
		// the popup.
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(listId);
	}

	static List<String> items(int listId)
	{
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < popup(listId).getCount(); i++)
			texts.add(((TextView) popup(listId).getAdapter().getView(i, null, null)).getText().toString());
		return texts;
	}

	/** Taps the item with that text in the open popup's list. */
	static void tap(int listId, String text)
	{
		// The text must be among the popup's items; its index is used both as position and as id.
		int i = items(listId).indexOf(text);
		popup(listId).performItemClick(popup(listId).getAdapter().getView(i, null, null), i, i);
		idle();
	}

	/** Bill numbers in the local order table for the signed-in operator (1001, D01). */
	static List<String> stored(String statement)
	{
		// The operator and dept are fixed at 1001 and D01, matching the sign-in used by these
		// tests.
		DataCollection dc = new DataCollection();
		dc.add(new Data("operid", "1001"));
		dc.add(new Data("deptid", "D01"));
		List<String> nos = new ArrayList<String>();
		for (DataCollection row : CatvApplication.DB.executeTable(statement, dc))
			nos.add(row.get("billno").getStringValue());
		return nos;
	}
}
