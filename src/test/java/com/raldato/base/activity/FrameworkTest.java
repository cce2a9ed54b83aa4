/*
 * Robolectric tests, run with the main looper paused, for the com.raldato framework and for app
 * utilities that no screen reaches. Screens are opened through open, which packs name/value pairs
 * into a DataCollection under the extra "com.raldato.params". Widgets are then found by text
 * through a depth-first walk of the visible view tree. Every helper that acts on the UI idles the
 * main looper afterwards, so posted work has run before the next assertion.
 */
package com.raldato.base.activity;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bralavio.sanwang.R;
import com.bralavio.sanwang.activity.change.WorkYouXian_JiHuo_Eoc;
import com.bralavio.sanwang.activity.workinfo.WorkYouXian_CuiAnZhuang;
import com.bralavio.sanwang.utils.JSONTools;
import com.bralavio.sanwang.utils.PinYinCity;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The parts of the com.raldato framework that the job tests (OrderDetailTest, CallTest,
 * DeviceTest, StartJobsTest, SignInTest) do not already reach through the app's screens, and the
 * app's utilities that no screen reaches.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FrameworkTest
{
	@Test
	public void parametersFillWidgetsByIdNameIgnoringCaseAndTakingSwitchesTheButtonsAtOnce()
	{
		// The parameter names differ in case from the widget ids (BILLNO and billNo, custname and
		// custName, Mobil and mobil), so filling the widgets has to ignore case.
		WorkYouXian_CuiAnZhuang detail = open(WorkYouXian_CuiAnZhuang.class, "BILLNO", "SN0009", "custname", "赵女士",
				"Mobil", "13900000009", "state", "0");
		assertEquals("SN0009", text(detail, R.id.billNo));
		assertEquals("赵女士", text(detail, R.id.custName));
		assertEquals("13900000009", text(detail, R.id.mobil));
		// With state "0", 提单 is shown and 回单 is hidden.
		assertNotNull(shown(detail, "提单"));
		assertNull(shown(detail, "回单"));

		// 提单 sets the hidden state to 1 and re-applies the wanted states before the server is asked
		shown(detail, "提单").performClick();
		idle();
		// Even after the request dialog is cancelled, the buttons stay switched, so the switch
		// does not wait for the server.
		dialogButton("取消");
		assertNull(shown(detail, "提单"));
		assertNotNull(shown(detail, "回单"));
		assertFalse(detail.isFinishing());
	}

	@Test
	public void aSwipeRightClosesASlideScreenThroughItsRightSlide()
	{
		WorkYouXian_JiHuo_Eoc activate = open(WorkYouXian_JiHuo_Eoc.class, "userNo", "8532000005", "billNo", "SN0101");
		assertEquals("8532000005", text(activate, R.id.userNo));
		// Both swipes move 300 px to the right. A 300 px vertical drop counts as steep and keeps
		// the screen, while a 20 px drop closes it.
		swipe(activate, 100, 400, 600);
		assertFalse("a steep swipe keeps the screen", activate.isFinishing());
		swipe(activate, 100, 400, 320);
		assertTrue(activate.isFinishing());
	}

	@Test
	public void aLookedUpItemLeavesTheCacheWithItsRemovalAndStaysWithItsCollectionWhenCloned()
	{
		DataCollection dc = new DataCollection();
		dc.add(new Data("billno", "SN0001"));
		dc.add(new Data("state", "0"));
		// The lookup before cloning would put state in the collection's cache. Changing the
		// clone's item must still leave the original at "0".
		dc.get("state");
		((DataCollection) dc.clone()).get("state").setValue("1");
		assertEquals("0", dc.get("state").getStringValue());
		dc.get("billno");
		// Removing by index must also drop the cached billno lookup, and clear must do the same
		// for state.
		dc.remove(0);
		assertNull(dc.get("billno"));
		dc.get("state");
		dc.clear();
		assertNull(dc.get("state"));
		// A Data built with no arguments reads as false.
		assertFalse(new Data().getBooleanValue());
	}

	/** Utilities no screen reaches: JSONTools' request text (AsyncTaskDataServer's json field) reads back as
	 * written, with or without items; first spells keep what has no reading. */
	@Test
	public void utilitiesNoScreenReachesTakeAnyValue() throws Exception
	{
		JSONTools tools = new JSONTools();
		DataCollection dc = new DataCollection();
		dc.add(new Data("Remark", "O'Neil's shop, 2F"));
		// The key comes back in lower case (Remark becomes remark), while the apostrophes and
		// comma in the value survive the JSON round trip.
		JSONObject params = new JSONObject(tools.dataCollectionToJSON(null, "A1", dc)).getJSONObject("params");
		assertEquals("O'Neil's shop, 2F", params.getString("remark"));
		assertEquals(0, new JSONObject(tools.dataCollectionToJSON(null, "A1", null)).getJSONObject("params").length());
		DataTable table = new DataTable();
		table.add(dc);
		table.add(new DataCollection());
		// dataTableToJSON returns a bare member, so it is wrapped in braces before parsing. An
		// empty row becomes {}, and an empty table becomes [].
		JSONArray datas = new JSONObject("{" + tools.dataTableToJSON(table) + "}").getJSONArray("datas");
		assertEquals("O'Neil's shop, 2F", datas.getJSONObject(0).getString("remark"));
		assertEquals(0, datas.getJSONObject(1).length());
		assertEquals(0, new JSONObject("{" + tools.dataTableToJSON(new DataTable()) + "}").getJSONArray("datas").length());
		// Only the two characters with a reading turn into initials. The full-width comma and é
		// pass through unchanged.
		assertEquals("BJ，é", PinYinCity.converterToFirstSpell("北京，é"));
	}

	private static <T extends android.app.Activity> T open(Class<T> screen, String... params)
	{
		DataCollection dc = new DataCollection();
		// Arguments are read in name/value pairs, so an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < params.length; i += 2)
			dc.add(new Data(params[i], params[i + 1]));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("com.raldato.params", dc);
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(android.app.Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static View shown(android.app.Activity activity, String text)
	{
		return find(activity.getWindow().getDecorView(), text, TextView.class);
	}

	private static void dialogButton(String text)
	{
		View button = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text, Button.class);
		assertNotNull("no \"" + text + "\" button in the dialog", button);
		button.performClick();
		idle();
	}

	/** The first visible view of the kind under root whose text is the given one. */
	private static View find(View root, String text, Class<? extends TextView> kind)
	{
		// A view that is not visible hides its whole subtree, so a hidden button is reported as
		// null.
		if (root.getVisibility() != View.VISIBLE)
			return null;
		if (kind.isInstance(root) && text.equals(((TextView) root).getText().toString()))
			return root;
		// Children are searched in index order, depth first, and the first match wins.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
		{
			View found = find(((ViewGroup) root).getChildAt(i), text, kind);
			if (found != null)
				return found;
		}
		return null;
	}

	private static void swipe(android.app.Activity activity, float fromX, float toX, float toY)
	{
		long t = SystemClock.uptimeMillis();
		// Only a down event at (fromX, 300) and an up event 100 ms later at (toX, toY) are sent,
		// with no move events between them.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, toY, 0));
		idle();
	}
}
