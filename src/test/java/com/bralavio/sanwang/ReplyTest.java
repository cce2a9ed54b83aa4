/*
 * Drives operator 1001 from the 已提工单 tab into reply forms, submits them, and checks what the
 * server object recorded: the order's state and its reply map. The helpers openForm, pickFault,
 * text and waitFinished act as the user would, and SignatureTest reuses them. order and reply read
 * the server's fields through field(). Each test signs in afresh and waits for the form to finish
 * before it reads server state, because the reply is sent asynchronously. Together the tests cover
 * every form's fault and cost checks, photo-or-text faults, the back confirmation, measurements
 * and the main-line reply.
 */
package com.bralavio.sanwang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralavio.sanwang.activity.home.Main_TabHost;
import com.bralavio.sanwang.activity.workinfo.*;
import com.bralavio.sanwang.application.CatvApplication;
import com.lzy.imagepicker.ui.ImageGridActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 回单 (nb05) from a taken order: the eleven forms, their checks, fault type, photo, measurements, main-line reply. */
public class ReplyTest extends AppTest
{
	/** A taken order of 1001, its detail screen, its reply form (WorkYouXian_*), the form's memo field and an extra it adds. */
	private static final String[][] FORMS = {
			{"SN0101", "DianShi_WeiXiu", "DianShi_WeiXiu_HuiDan", "backmemo", "handleproblemmethod"},
			{"SN0107", "DianShi_KaiTong", "DianShi_KaiTong_HuiDan", "backmemo", "overtime"},
			{"SN0103", "SanWang", "DianShi_YiJi_HuiDan", "backmemo", "overtime"},
			{"SN0108", "DianShi_WeiXiu", "DianShi_YiTiJi_HuiDan", "custreflect", "opertime"},
			{"SN0109", "DianShi_WeiXiu", "DianShi_ZhuangJi_HuiDan", "backmemo", "overtime"},
			{"SN0102", "KuanDai", "KuanDai_ZhuangJi_HuiDan", "backmemo", "overtime"},
			{"SN0110", "KuanDai", "KuanDai_JiaoQu_WeiXiu_HuiDan", "backmemo", "overtime"},
			{"SN0111", "KuanDai", "KuanDai_ShiQu_WeiXiu_HuiDan", "backmemo", "overtime"},
			{"SN0112", "SanWang", "SanWang_WeiXiu_HuiDan", "backmemo", "faultType"},
			{"SN0113", "SanWang", "SanWang_ZhuangJi_HuiDan", "backmemo", "overTime"}};

	@Test
	public void everyReplyFormOpensFromItsTakenOrderAndReplies() throws Exception
	{
		Main_TabHost home = signIn("1001", "123456");
		// Each row is handled as one full round trip: the form is opened, filled, submitted, and
		// then checked against the server before the next row starts.
		for (String[] f : FORMS)
		{
			String billNo = f[0];
			Activity form = openForm(home, billNo, screen(f[1]), screen(f[2]));
			// Only forms that show a 故障类型 button need a fault. Submitting without one must give a
			// toast starting with 请选择故障, and only after that is the fault picked.
			if (byText(form.getWindow().getDecorView(), "故障类型") != null)
			{
				click(form, "提交");
				assertTrue(f[2] + ": " + toast(), toast().startsWith("请选择故障"));
				pickFault(form, "有线电视", "信号类", "图像马赛克");
			}
			// f[3] names the memo field. The value "已处理" plus the bill number is later expected
			// under that same key in the reply.
			text(form, f[3], "已处理" + billNo);
			// Only forms with a total view compute a cost sum, so only those get the arithmetic
			// checks.
			if (form.findViewById(R.id.total) != null)
			{
				// The broadband installation form names its cost field nicCost, while the other
				// forms with totals name it boxCost.
				String cost = form instanceof WorkYouXian_KuanDai_ZhuangJi_HuiDan ? "nicCost" : "boxCost";
				text(form, cost, "."); // ".5" is typed point first
				// A lone "." must parse as zero, so the total reads "0.0" rather than breaking the
				// calculation.
				assertEquals(f[2], "0.0", ((TextView) form.findViewById(R.id.total)).getText().toString());
				text(form, cost, "12.5");
				text(form, "exceedLineCost", "30");
				// 12.5 in the cost field plus 30 in exceedLineCost gives the expected 42.5.
				assertEquals(f[2], "42.5", ((TextView) form.findViewById(R.id.total)).getText().toString());
			}
			click(form, "提交");
			dialogClick("确定");
			waitFinished(form);
			assertEquals("回单成功", toast());
			Map<String, String> reply = reply(billNo);
			// After a reply the server sets the order's state to "2". An order that is taken but
			// not replied to keeps "1", as the back test shows.
			assertEquals(billNo, "2", field(order(billNo), "state"));
			assertEquals(billNo, reply.get("billNo"));
			assertEquals("已处理" + billNo, reply.get(f[3]));
			assertNotNull(f[2] + " sends " + f[4], reply.get(f[4]));
			// Once replied, the bill number must no longer appear anywhere in the home screen's
			// views.
			assertNull("the order leaves the taken list", byText(home.getWindow().getDecorView(), billNo));
		}
		// 图像马赛克, picked for SN0112 in the loop, is sent as fault seqno 1102, the same parent seqno
		// the main-line test uses.
		assertEquals("1102", reply("SN0112").get("faultType"));
		// SN0102 is the broadband installation form, so its total comes from nicCost 12.5 plus
		// exceedLineCost 30.
		assertEquals("42.5", reply("SN0102").get("total"));
	}

	@Test
	public void faultNeedingAPictureWantsPhotoOrTextAndThePhotoGoesWithTheReply() throws Exception
	{
		Activity form = openForm(signIn("1001", "123456"), "SN0112", WorkYouXian_SanWang.class,
				WorkYouXian_SanWang_WeiXiu_HuiDan.class);
		// The photo-and-description area stays hidden until a fault whose table row asks for a
		// picture is chosen.
		assertEquals(View.GONE, form.findViewById(R.id.picdesclayout).getVisibility());
		pickFault(form, "有线电视", "信号类", "无信号");
		assertEquals("无信号", ((TextView) form.findViewById(R.id.faultName)).getText().toString());
		assertEquals(View.VISIBLE, form.findViewById(R.id.picdesclayout).getVisibility());
		assertEquals("请拍摄无信号画面或填写说明", ((TextView) form.findViewById(R.id.fill1)).getText().toString());
		click(form, "提交");
		// With 无信号 chosen and neither a photo nor text given, submitting is refused with this
		// toast.
		assertEquals("当前故障需提供截图或文字说明！", toast());

		form.findViewById(R.id.upload_image_view).performClick();
		dialogClick("相册选择");
		Intent pick = shadowOf(form).getNextStartedActivity();
		assertEquals(ImageGridActivity.class.getName(), pick.getComponent().getClassName());
		// The album choice opens ImageGridActivity without the TAKE extra; the camera choice's
		// intent is used below.
		assertFalse(pick.hasExtra("TAKE"));
		form.findViewById(R.id.upload_image_view).performClick();
		dialogClick("拍照");
		Intent take = shadowOf(form).getNextStartedActivity();
		// Runs a real ImageGridActivity with the camera intent and then feeds its result code and
		// intent back to the form, as the system would on return.
		ShadowActivity picker = shadowOf(Robolectric.buildActivity(ImageGridActivity.class, take).create().get());
		shadowOf(form).receiveResult(take, picker.getResultCode(), picker.getResultIntent());
		idle();
		assertNotNull(((ImageView) form.findViewById(R.id.upload_image_view)).getDrawable());
		click(form, "提交");
		dialogClick("确定");
		waitFinished(form);
		// 无信号 is sent as 1101, and the one photo arrives as a .jpg in the order's files.
		assertEquals("1101", reply("SN0112").get("faultType"));
		List<File> files = (List<File>) field(order("SN0112"), "files");
		assertEquals(1, files.size());
		assertTrue(files.get(0).getName().endsWith(".jpg"));
	}

	@Test
	public void backAsksBeforeDroppingTheReply() throws Exception
	{
		Activity form = openForm(signIn("1001", "123456"), "SN0102", WorkYouXian_KuanDai.class,
				WorkYouXian_KuanDai_ZhuangJi_HuiDan.class);
		// Back asks first. 取消 keeps the form open, and 确定 finishes it without submitting.
		form.onBackPressed();
		assertNotNull(byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定放弃当前回单？"));
		dialogClick("取消");
		assertFalse(form.isFinishing());
		form.onBackPressed();
		dialogClick("确定");
		assertTrue(form.isFinishing());
		// Nothing was sent, so the order keeps the taken state "1".
		assertEquals("1", field(order("SN0102"), "state"));
	}

	@Test
	public void measurementsTypedInTheirScreenGoWithTheReply() throws Exception
	{
		Activity form = openForm(signIn("1001", "123456"), "SN0109", WorkYouXian_DianShi_WeiXiu.class,
				WorkYouXian_DianShi_ZhuangJi_HuiDan.class);
		// Values typed in the measurements screen and kept with 保存 must reach the server under the
		// same field ids.
		click(form, "测量指标");
		Activity measures = next(form, WorkYouXian_CeLiangZhiBiao.class);
		text(measures, "zxpd187mhzdp", "62.5");
		text(measures, "zxpd522mhzmer", "36");
		click(measures, "保存");
		assertTrue(measures.isFinishing());
		click(form, "提交");
		dialogClick("确定");
		waitFinished(form);
		assertEquals("62.5", reply("SN0109").get("zxpd187mhzdp"));
		assertEquals("36", reply("SN0109").get("zxpd522mhzmer"));
	}

	/**
	 * The main-line reply refuses to open before a fault is chosen and then sends ifbranch "1"
	 * with its own memo and category.
	 */
	@Test
	public void mainLineReplyNeedsAFaultAndIsSentWithIfbranch() throws Exception
	{
		// the server's fault tree goes a level deeper than the picker's three tabs
		((List<Map<String, String>>) field(server, "newFaults")).add(Map.of("seqno", "110201", "faultname", "偶发马赛克",
				"parentseqno", "1102", "ifpicdesc", "0", "fill1", ""));
		// The extra row added above sits one level below 1102; the picker still closes after its
		// three taps on 图像马赛克.
		Activity form = openForm(signIn("1001", "123456"), "SN0101", WorkYouXian_DianShi_WeiXiu.class,
				WorkYouXian_DianShi_WeiXiu_HuiDan.class);
		click(form, "主支干线回单");
		assertEquals("请选择故障类型", toast());
		pickFault(form, "有线电视", "信号类", "图像马赛克");
		click(form, "主支干线回单");
		final Activity main = next(form, WorkYouXian_ZhuZhiGanXian_HuiDan.class);
		assertEquals("SN0101", ((TextView) main.findViewById(R.id.billNo)).getText().toString());
		text(main, "sendMemo", "主干线光缆中断");
		((Spinner) main.findViewById(R.id.zzgxgzlb)).setSelection(1);
		click(main, "提交");
		dialogClick("确定");
		waitFinished(main);
		// ifbranch "1" marks the reply as sent from the main-line form.
		assertEquals("1", reply("SN0101").get("ifbranch"));
		assertEquals("主干线光缆中断", reply("SN0101").get("sendMemo"));
		// Spinner position 1 is sent as its label 支干线故障, not as the index.
		assertEquals("支干线故障", reply("SN0101").get("zzgxgzlb"));
	}

	// ---- steps a user takes ----

	/** 已提工单 → the order's row → its detail screen → 回单 → the reply form. */
	static Activity openForm(Main_TabHost home, final String billNo, Class<? extends Activity> detail,
			Class<? extends Activity> form)
	{
		final View root = home.getWindow().getDecorView();
		home.findViewById(R.id.submit_layout).performClick(); // the 已提工单 tab
		// The list only binds rows near the screen, so each poll scrolls half a list height until
		// the bill's row has been bound.
		waitFor("row " + billNo, new Callable<Boolean>()
		{
			public Boolean call()
			{
				View list = shown(root, RecyclerView.class);
				// The list is scrolled only while the row is still missing and there is more
				// content below, so a missing bill ends in a timeout rather than endless
				// scrolling.
				if (list != null && byText(list, billNo) == null && list.canScrollVertically(1))
					list.scrollBy(0, list.getHeight() / 2);
				return byText(root, billNo) != null;
			}
		});
		tap(root, billNo);
		// The row tap opens the given detail activity, and its 回单 button then opens the reply form
		// that openForm returns.
		Activity screen = next(home, detail);
		click(screen, "回单");
		return next(screen, form);
	}

	/** The first visible view of the given class under root. */
	static View shown(View root, Class<?> type)
	{
		// A hidden view hides its whole subtree, so the search stops there even when the root
		// itself is of the wanted class.
		if (root.getVisibility() != View.VISIBLE)
			return null;
		if (type.isInstance(root))
			return root;
		// Depth-first in child order: the first match in document order wins, and non-groups have
		// no children to visit.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
		{
			View found = shown(((ViewGroup) root).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Opens the fault-type picker, once the fault table that sign-in fetches (nb39) is in the local database (the
	 * picker does not open on an empty one), and taps one name per level.
	 */
	static void pickFault(Activity form, String... names)
	{
		// The wait ends once spGongDanGuZhangNewList has any row in the local database.
		waitFor("the fault table", new Callable<Boolean>()
		{
			public Boolean call()
			{
				return CatvApplication.DB.executeTable("spGongDanGuZhangNewList", null).size() > 0;
			}
		});
		click(form, "故障类型");
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Each name is one level. The same dialog's listView is refilled after each tap, so it is
		// looked up again on every pass.
		for (String name : names)
		{
			ListView list = (ListView) dialog.findViewById(R.id.listView);
			View item = byText(list, name);
			assertNotNull("no fault " + name, item);
			int position = list.getPositionForView(item);
			list.performItemClick(item, position, list.getItemIdAtPosition(position));
			// Letting the looper run lets the list rebuild for the next level before it is
			// searched.
			idle();
		}
		// The dialog must close after the last level's tap, which shows the pick was accepted.
		assertFalse(dialog.isShowing());
	}

	private static Class<? extends Activity> screen(String name) throws Exception
	{
		// Builds the class name from a suffix; for example, "KuanDai" resolves to
		// WorkYouXian_KuanDai in the workinfo package.
		return (Class<? extends Activity>) Class.forName("com.bralavio.sanwang.activity.workinfo.WorkYouXian_" + name);
	}

	static void text(Activity screen, String idName, String value)
	{
		// Resolving the id by name at run time lets FORMS and the tests refer to fields as plain
		// strings.
		int id = screen.getResources().getIdentifier(idName, "id", screen.getPackageName());
		((TextView) screen.findViewById(id)).setText(value);
	}

	static void waitFinished(final Activity screen)
	{
		// The current toast is captured when the wait starts, so a timeout message shows what the
		// form last said.
		waitFor(screen.getClass().getSimpleName() + " to finish (toast " + toast() + ")", new Callable<Boolean>()
		{
			public Boolean call()
			{
				return screen.isFinishing();
			}
		});
	}

	// ---- the server's state ----

	Object order(String billNo) throws Exception
	{
		return order(server, billNo);
	}

	Map<String, String> reply(String billNo) throws Exception
	{
		// The server stores each order's reply as a map of field name to sent value.
		return (Map<String, String>) field(order(billNo), "reply");
	}
}
