package com.bralavio.sanwang;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.bralavio.sanwang.activity.home.Main_TabHost;
import com.bralavio.sanwang.activity.workinfo.*;
import com.bralavio.sanwang.application.CatvApplication;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Map;

import static org.junit.Assert.*;

/** Issue 11: a list row opens its detail screen; take (nb04), reschedule (nb06), combined orders, 催安装. */
public class OrderDetailTest extends AppTest
{
	/** The list of the home tab on show, once the server's rows are in it, laid out. */
	private static RecyclerView list(final Main_TabHost home)
	{
		final RecyclerView[] rv = new RecyclerView[1];
		waitFor("the order list", () -> {
			for (Fragment f : home.getSupportFragmentManager().getFragments())
				if (f.isAdded() && !f.isHidden() && f.getView() != null)
					rv[0] = (RecyclerView) f.getView().findViewById(R.id.recyclerView);
			return rv[0] != null && rv[0].getAdapter() != null && rv[0].getAdapter().getItemCount() > 0;
		});
		return rv[0];
	}

	private static View row(RecyclerView rv, String billNo)
	{
		rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 480, 20000);
		for (int i = 0; i < rv.getChildCount(); i++)
			if (byText(rv.getChildAt(i), billNo) != null)
				return rv.getChildAt(i);
		return null;
	}

	/** Taps the row of billNo in the home tab on show and returns the screen it opens. */
	private static <T extends Activity> T open(Main_TabHost home, String billNo, Class<T> screen)
	{
		View r = row(list(home), billNo);
		assertNotNull("no row " + billNo, r);
		r.findViewById(R.id.rootView).performClick();
		return next(home, screen);
	}

	private static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void waitText(final Activity a, final int id, final String want)
	{
		waitFor(want, () -> want.equals(text(a, id)));
	}

	/** Clicks a button of the last dialog shown. */
	private static void dialogClick(String text)
	{
		Dialog d = ShadowDialog.getLatestDialog();
		View b = byText(d.getWindow().getDecorView(), text);
		assertNotNull("no " + text + " in the dialog", b);
		b.performClick();
		idle();
	}

	private static void waitToast(final String want)
	{
		waitFor("toast " + want, () -> want.equals(toast()));
	}

	private static String local(String billNo)
	{
		DataCollection dc = new DataCollection();
		dc.add(new Data("billno", billNo));
		for (DataCollection r : CatvApplication.DB.executeTable("spBillInfo", dc))
			return r.get("state").getStringValue().toString();
		return null;
	}

	/** A field of the server's in-memory order (OrderServer has no query for it). */
	private Object serverOrder(String billNo, String field) throws Exception
	{
		java.lang.reflect.Field f = server.getClass().getDeclaredField("orders");
		f.setAccessible(true);
		Object o = ((Map<?, ?>) f.get(server)).get(billNo);
		java.lang.reflect.Field g = o.getClass().getDeclaredField(field);
		g.setAccessible(true);
		return g.get(o);
	}

	private static void takenTab(Main_TabHost home)
	{
		home.findViewById(R.id.submit_layout).performClick();
		idle();
	}

	@Test
	public void eachRoutedTypeShowsItsRowStateButtonsAndServerInfo()
	{
		Main_TabHost home = signIn("1001", "123456");
		Object[][] rows = {
				{"SN0001", WorkYouXian_DianShi_WeiXiu.class, "赵敏", "8532000001", 0, null},
				{"SN0007", WorkYouXian_DianShi_KaiTong.class, "郑洁", "8532000007", R.id.rayid, "GJ-SN-007"},
				{"SN0003", WorkYouXian_KuanDai.class, "孙丽", "8532000003", R.id.rayid, "GJ-SN-003"},
				{"SN0008", WorkYouXian_KuanDai_KaiTong.class, "王芳", "8532000008", R.id.rayid, "GJ-SN-008"},
				{"SN0005", WorkYouXian_SanWang.class, "周婷", "8532000005", R.id.OptNo, "OPT-SN-05"},
				{"SN0010", WorkYouXian_FuHe.class, "钱进", "8532000002", 0, null},
				{"SN0009", WorkYouXian_CuiAnZhuang.class, "赵敏", "8532000001", 0, null}};
		for (Object[] r : rows)
		{
			@SuppressWarnings("unchecked")
			Activity d = open(home, (String) r[0], (Class<Activity>) r[1]);
			String name = d.getClass().getSimpleName();
			assertEquals(name, r[0], text(d, R.id.billNo));
			assertEquals(name, r[2], text(d, R.id.custName));
			assertNotNull(name, byText(d.getWindow().getDecorView(), "提单"));
			assertNull(name, byText(d.getWindow().getDecorView(), "回单"));
			assertNull(name, byText(d.getWindow().getDecorView(), "改约"));
			if (d.findViewById(R.id.restypestr) != null)
				waitText(d, R.id.restypestr, "响应超时");
			if (r[5] != null)
				waitText(d, (Integer) r[4], (String) r[5]);
			if (d instanceof WorkYouXian_KuanDai_KaiTong)
				assertFalse(d.findViewById(R.id.userCardID).isLongClickable()); // this screen copies nothing
			else
			{
				ShadowToast.reset();
				d.findViewById(R.id.userCardID).performLongClick();
				assertEquals("复制用户证号成功", toast());
				ClipboardManager cm = (ClipboardManager) d.getSystemService(Context.CLIPBOARD_SERVICE);
				assertEquals(name, r[3], cm.getPrimaryClip().getItemAt(0).getText().toString());
			}
			d.onBackPressed();
			idle();
			assertTrue(d.isFinishing());
		}
		takenTab(home);
		Activity d = open(home, "SN0101", WorkYouXian_DianShi_WeiXiu.class);
		assertNull(byText(d.getWindow().getDecorView(), "提单"));
		assertNotNull(byText(d.getWindow().getDecorView(), "回单"));
		assertNotNull(byText(d.getWindow().getDecorView(), "改约"));
		waitText(d, R.id.restypestr, "已响应");
	}
}
