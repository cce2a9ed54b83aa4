/*
 * Drives the device screens of an order under Robolectric: the device list with its per-kind
 * buttons, unbinding, gateway activation, the smart-card property and CA authorisation, and the
 * replacement screens for gateway, switch and set-top box. Each test signs in and opens an order
 * from the home list, or opens a replacement screen directly with its params. Results are checked
 * through toasts, by reopening the device list, and by reading the order server's customer records
 * through reflection.
 */
package com.bralavio.sanwang;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralavio.sanwang.activity.change.WorkYouXian_CA_ShouQuan;
import com.bralavio.sanwang.activity.change.WorkYouXian_GengHuan_Eoc;
import com.bralavio.sanwang.activity.change.WorkYouXian_GengHuan_JiDingHe;
import com.bralavio.sanwang.activity.change.WorkYouXian_GengHuan_JiaoHuanJi;
import com.bralavio.sanwang.activity.change.WorkYouXian_JiHuo_Eoc;
import com.bralavio.sanwang.activity.qrcode.QRCode;
import com.bralavio.sanwang.activity.workinfo.ICCardList;
import com.bralavio.sanwang.activity.workinfo.WorkYouXian_DianShi_WeiXiu;
import com.bralavio.sanwang.activity.workinfo.WorkYouXian_KuanDai;
import com.bralavio.sanwang.activity.workinfo.WorkYouXian_SanWang_SheBei;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import me.dm7.barcodescanner.zbar.ZBarScannerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Device information (n16, nb054, n10, nb053), smart cards and CA (05, c01), device replacement (n09, n12, n07). */
public class DeviceTest extends AppTest
{
	/** The last gateway replacement's request number is kept in a static, which outlives one test's app. */
	@Before
	public void forgetGatewayRequest()
	{
		// Cleared so the request number checked in the replacement test comes from that test's own
		// gateway replacement.
		WorkYouXian_GengHuan_Eoc.requestno = "";
	}

	/** Signs in as 1001 and opens the untaken order's detail screen from its list row. */
	private WorkYouXian_DianShi_WeiXiu detail(String billNo)
	{
		// Untaken orders open WorkYouXian_DianShi_WeiXiu. Other order types pass their own screen
		// class.
		return detail(billNo, WorkYouXian_DianShi_WeiXiu.class);
	}

	private <T extends Activity> T detail(String billNo, Class<T> screen)
	{
		Activity home = signIn("1001", "123456");
		final ViewGroup rv = (ViewGroup) home.findViewById(R.id.recyclerView);
		View row = row(rv, billNo);
		// The click goes to the row's rootView child, not to the row itself.
		row.findViewById(R.id.rootView).performClick();
		return next(home, screen);
	}

	/** The list's row that shows the text, after the list has its rows. */
	private static View row(final ViewGroup list, final String text)
	{
		// The array lets the anonymous Callable hand the row back, because captured locals must be
		// final.
		final View[] found = new View[1];
		waitFor("a row with " + text, new Callable<Boolean>()
		{
			public Boolean call()
			{
				// A list only creates views for rows inside its bounds. Measuring it 1080 by 20000
				// pixels on every poll lays out all rows, including ones that arrived since the
				// last poll.
				list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
				list.layout(0, 0, 1080, 20000);
				// When several rows show the text, the last one wins.
				for (int i = 0; i < list.getChildCount(); i++)
					if (byText(list.getChildAt(i), text) != null)
						found[0] = list.getChildAt(i);
				return found[0] != null;
			}
		});
		return found[0];
	}

	private WorkYouXian_SanWang_SheBei devices(Activity detail)
	{
		click(detail, "设备信息");
		return next(detail, WorkYouXian_SanWang_SheBei.class);
	}

	private static View deviceRow(Activity devices, String no)
	{
		return row((ListView) devices.findViewById(R.id.listView), no);
	}

	private static String field(View row, int id)
	{
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void confirm(String message)
	{
		assertNotNull(byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), message));
		dialogClick("确定");
	}

	private static void waitForToast(final String text)
	{
		// If the wait times out, the assertion repeats the check so that the failure shows the
		// expected and actual toast text.
		try
		{
			waitFor("toast " + text, new Callable<Boolean>()
			{
				public Boolean call()
				{
					return text.equals(toast());
				}
			});
		}
		catch (AssertionError e)
		{
			assertEquals(text, toast());
		}
	}

	/** The screen refused the tap with the message and left no progress dialog open. */
	private static void refused(String message)
	{
		// The toast is checked at once, with no wait, and the latest dialog must be absent or
		// hidden.
		assertEquals(message, toast());
		android.app.Dialog latest = ShadowDialog.getLatestDialog();
		assertTrue(latest == null || !latest.isShowing());
	}

	private static void type(Activity screen, int id, String text)
	{
		((TextView) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void deviceListShowsEachKindsButtonsAndUnbindsTheBoxAfterConfirm()
	{
		WorkYouXian_DianShi_WeiXiu detail = detail("SN0001");
		Activity devices = devices(detail);
		View box = deviceRow(devices, "STB0001");
		assertEquals("机顶盒", field(box, R.id.HardwareName));
		assertEquals("SN0001", field(box, R.id.billNo));
		assertNull(byText(box, "激活"));
		View gateway = deviceRow(devices, "GW0001");
		assertEquals("00:1A:2B:3C:4D:01", field(gateway, R.id.Mac));
		assertNotNull(byText(gateway, "激活"));
		assertNull(byText(gateway, "操作"));
		View sw = deviceRow(devices, "SW0001");
		assertEquals("交换机", field(sw, R.id.HardwareName));
		assertNull(byText(sw, "操作"));
		View card = deviceRow(devices, "8532000001001");
		assertNotNull(byText(card, "CA授权"));
		assertNotNull(byText(card, "修改属性"));

		// Unbinding asks for confirmation before anything is sent.
		byText(box, "机顶盒解绑").performClick();
		confirm("确定进行解绑？");
		waitForToast("解绑成功");
		// This row is still on screen after the first unbind, so tapping it again sends the same
		// box to the server.
		byText(box, "机顶盒解绑").performClick(); // the list stays as it was: the server refuses
		confirm("确定进行解绑？");
		waitForToast("用户8532000001没有设备：STB0001");

		devices.finish();
		Activity again = devices(detail);
		deviceRow(again, "GW0001");
		// A fresh device list no longer has the unbound box.
		assertNull(byText(again.findViewById(R.id.listView), "STB0001"));

		// scrolled one row at a time up and down, a row gets the view of another kind's row
		ListView list = (ListView) again.findViewById(R.id.listView);
		// i runs from 0 to 2n - 1. The selection climbs 0 … n - 1, then falls back with 2n - 1 -
		// i. For example, with n = 4, i = 4 selects 3 and i = 7 selects 0.
		for (int i = 0; i < 2 * list.getCount(); i++)
		{
			list.setSelection(i < list.getCount() ? i : 2 * list.getCount() - 1 - i);
			// A height of 1 pixel leaves one child in the list, the selected row, so getChildAt(0)
			// is that row.
			list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 1080, 1);
			String kind = field(list.getChildAt(0), R.id.HardwareName);
			// Only a 网关 row shows 激活, and only a 智能卡 row shows 修改属性. The kind is the failure
			// message.
			assertEquals(kind, "网关".equals(kind), byText(list.getChildAt(0), "激活") != null);
			assertEquals(kind, "智能卡".equals(kind), byText(list.getChildAt(0), "修改属性") != null);
		}
	}

	@Test
	public void gatewayActivationRefusesEmptyFieldsThenActivates()
	{
		WorkYouXian_KuanDai detail = detail("SN0004", WorkYouXian_KuanDai.class);
		Activity devices = devices(detail);
		View gateway = deviceRow(devices, "GW0004");
		assertEquals("未激活", field(gateway, R.id.Zt));
		byText(gateway, "激活").performClick();
		WorkYouXian_JiHuo_Eoc activate = next(devices, WorkYouXian_JiHuo_Eoc.class);
		// The activation screen opens already filled with the gateway's MAC, the user number and
		// the order.
		assertEquals("00:1A:2B:3C:4D:04", text(activate, R.id.Mac));
		assertEquals("8532000004", text(activate, R.id.userNo));
		assertEquals("SN0004", text(activate, R.id.billNo));

		type(activate, R.id.Mac, "");
		click(activate, "激活");
		refused("请输入网关MAC");
		type(activate, R.id.Mac, "00:1A:2B:3C:4D:04");
		type(activate, R.id.billNo, "");
		click(activate, "激活");
		assertEquals("请输入工单号", toast());
		// An empty bill number is refused too, and the screen stays open so the field can be
		// corrected.
		assertFalse(activate.isFinishing());

		type(activate, R.id.billNo, "SN0004");
		click(activate, "激活");
		waitForToast("开通成功");
		assertTrue(activate.isFinishing());

		devices.finish();
		// Only a fresh device list shows the new state.
		assertEquals("已激活", field(deviceRow(devices(detail), "GW0004"), R.id.Zt));
	}

	@Test
	public void smartCardPropertySwitchesAfterConfirm()
	{
		WorkYouXian_DianShi_WeiXiu detail = detail("SN0001");
		Activity devices = devices(detail);
		View card = deviceRow(devices, "8532000001001");
		assertEquals("标清", field(card, R.id.Prop));
		byText(card, "修改属性").performClick();
		// The dialog names the opposite of the current property, which here is 标清.
		confirm("确定将智能卡修改为【高清】？");
		waitForToast("修改成功");

		devices.finish();
		assertEquals("高清", field(deviceRow(devices(detail), "8532000001001"), R.id.Prop));
	}

	@Test
	public void smartCardsShowUseAndOpenCaAuthorisation() throws Exception
	{
		WorkYouXian_DianShi_WeiXiu detail = detail("SN0001");
		click(detail, "智能卡");
		ICCardList cards = next(detail, ICCardList.class);
		ViewGroup rv = (ViewGroup) cards.findViewById(R.id.recyclerView);
		View used = row(rv, "8532000001001");
		View unused = row(rv, "8532000001002");
		assertEquals("副卡", field(unused, R.id.zfk));
		// Use is shown by the icon, compared through the drawable's resource id.
		assertEquals(R.mipmap.img_used, shadowOf(((ImageView) used.findViewById(R.id.znkzt)).getDrawable()).getCreatedFromResId());
		assertEquals(R.mipmap.img_unused, shadowOf(((ImageView) unused.findViewById(R.id.znkzt)).getDrawable()).getCreatedFromResId());

		unused.performClick();
		WorkYouXian_CA_ShouQuan ca = next(cards, WorkYouXian_CA_ShouQuan.class);
		assertEquals("8532000001002", text(ca, R.id.znkh));
		assertEquals("SN0001", text(ca, R.id.billNo));
		// The search stays inside btnChange, because the title also shows CA授权.
		byText(ca.findViewById(R.id.btnChange), "CA授权").performClick(); // the title says CA授权 too
		waitForToast("授权成功");
		assertTrue(ca.isFinishing());
		assertEquals("已授权", card("8532000001", "8532000001002").get("ca"));
	}

	/** A smart card of the server replacement's state (no protocol action returns the CA state). */
	@SuppressWarnings("unchecked")
	private Map<String, String> card(String userCardID, String znkh) throws Exception
	{
		// Reads the server's private customers map, keyed by user card id, then that customer's
		// cards list. Returns null when no card has that znkh.
		Object customer = ((Map<?, ?>) field(server, "customers")).get(userCardID);
		for (Map<String, String> card : (List<Map<String, String>>) field(customer, "cards"))
			if (znkh.equals(card.get("znkh")))
				return card;
		return null;
	}

	/** Opens a replacement screen with the parameters its opener would give (nothing in the app opens them). */
	private static <T extends Activity> T open(Class<T> screen, String... nameValues)
	{
		DataCollection params = new DataCollection();
		// nameValues holds name/value pairs. An odd count throws ArrayIndexOutOfBoundsException on
		// the last name.
		for (int i = 0; i < nameValues.length; i += 2)
			params.add(new Data(nameValues[i], nameValues[i + 1]));
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("com.raldato.params", params);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void scan(Activity screen, String code)
	{
		QRCode scanner = next(screen, QRCode.class);
		// The code must be accepted as a scan, and handing it over must finish the scanner screen.
		assertTrue(ZBarScannerView.scan(code));
		idle();
		assertTrue(scanner.isFinishing());
	}

	@Test
	public void replacementScreensScanRefuseEmptyFieldsAndReplace()
	{
		// The detail is opened first, which signs in. It is reused at the end to read the device
		// list.
		WorkYouXian_DianShi_WeiXiu detail = detail("SN0001");
		WorkYouXian_CA_ShouQuan ca = open(WorkYouXian_CA_ShouQuan.class, "BillNo", "SN0001");
		byText(ca.findViewById(R.id.btnChange), "CA授权").performClick();
		// With no card chosen, CA authorisation is refused locally.
		refused("请选择智能卡");
		WorkYouXian_GengHuan_Eoc eoc = open(WorkYouXian_GengHuan_Eoc.class,
				"UserNo", "8532000001", "oldgatewaymac", "00:1A:2B:3C:4D:01", "BillNo", "SN0001");
		assertEquals("00:1A:2B:3C:4D:01", text(eoc, R.id.oldGatewayMac));
		click(eoc, "更换");
		refused("请输入新网关MAC");
		eoc.findViewById(R.id.btnScanNew).performClick();
		scan(eoc, "00:1A:2B:3C:4D:99");
		assertEquals("00:1A:2B:3C:4D:99", text(eoc, R.id.newGatewayMac));
		click(eoc, "更换");
		// The success toast carries the request number, which is also kept in requestno.
		waitForToast("更换成功--RQ000001");
		assertEquals("RQ000001", WorkYouXian_GengHuan_Eoc.requestno);

		WorkYouXian_GengHuan_JiaoHuanJi sw = open(WorkYouXian_GengHuan_JiaoHuanJi.class,
				"UserNo", "8532000001", "OldsSwitchNo", "SW0001");
		click(sw, "更换");
		refused("请输入新交换机编号");
		type(sw, R.id.NewsSwitchNo, "SW0099");
		click(sw, "更换");
		waitForToast("更换成功");
		assertTrue(sw.isFinishing());

		WorkYouXian_GengHuan_JiDingHe box = open(WorkYouXian_GengHuan_JiDingHe.class,
				"No", "STB0001", "userCardID", "8532000001", "BillNo", "SN0001");
		click(box, "更换");
		refused("请输入新机顶盒SN");
		click(box, "扫描");
		scan(box, "STB0099");
		assertEquals("STB0099", text(box, R.id.NewTopBoxNo));
		click(box, "更换");
		waitForToast("更换成功");

		Activity devices = devices(detail);
		deviceRow(devices, "STB0099");
		deviceRow(devices, "SW0099");
		// The replaced gateway keeps its row under its old number GW0001 but shows the new MAC,
		// and it is not yet activated.
		assertEquals("未激活", field(deviceRow(devices, "GW0001"), R.id.Zt));
		assertEquals("00:1A:2B:3C:4D:99", field(deviceRow(devices, "GW0001"), R.id.Mac));
	}
}
