/*
 * Drives the app under Robolectric through calling a customer from an order: permissions are
 * granted or refused, a tapped number is registered against the order and dialled, and calls that
 * the host writes into its call log are matched to registered numbers, queued locally and later
 * uploaded to the order server. A nested content provider serves the call_log authority from an
 * in-memory SQLite table. resetCallState clears static call state and installs that provider
 * before each test, and closeCallLog closes its database afterwards. Static helpers set up host
 * state and reach the call-record screens, and other tests reuse them.
 */
package com.bralavio.sanwang;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.*;
import android.widget.*;

import com.bralavio.sanwang.action.ActionType;
import com.bralavio.sanwang.activity.call.TelephoneCall;
import com.bralavio.sanwang.activity.home.Main_TabHost;
import com.bralavio.sanwang.activity.my.MyInputNumber;
import com.bralavio.sanwang.activity.my.bill.*;
import com.bralavio.sanwang.activity.search.WorkSearch;
import com.bralavio.sanwang.activity.workinfo.WorkYouXian_DianShi_WeiXiu;
import com.bralavio.sanwang.activity.workinfo.WorkYouXian_FuHe;
import com.bralavio.sanwang.application.CatvApplication;
import com.bralavio.sanwang.broadcast.ESPhoneBroadCast;
import com.bralavio.sanwang.itemData.Users;
import com.bralavio.sanwang.phoneservice.*;
import com.bralavio.sanwang.utils.AsyncTaskServer;
import com.bralavio.sanwang.utils.DatabaseTools;
import com.bralavio.sanwang.utils.NSXAsyncTask;
import com.raldato.core.parse.*;

import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;

import orderserver.OrderServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Calling a customer from an order, the capture and upload of the call from the phone's call log, the call-record screens
 * (我的 → 工单响应, its 工单查询) and the typed call record (MyInputNumber). */
public class CallTest extends AppTest
{
	/**
	 * Order matters: the first test compares the requested permissions to this array element by
	 * element, and the refusal test answers with one result per entry.
	 */
	static final String[] PHONE = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG};

	/** The host's call log: CallLog.Calls rows under the authority call_log. */
	public static class CallLogProvider extends ContentProvider
	{
		/**
		 * create(null) opens an in-memory database. Each provider instance owns one, and it is
		 * discarded when closeCallLog closes it after every test.
		 */
		final SQLiteDatabase db = SQLiteDatabase.create(null);

		@Override public boolean onCreate()
		{
			// The columns are those hostCallLog writes, plus name.
			db.execSQL("CREATE TABLE calls(_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, duration INTEGER, type INTEGER, name TEXT, geocoded_location TEXT)");
			return true;
		}
		/**
		 * The uri is ignored, so every path under the authority reads the same calls table. There
		 * is no grouping or having clause.
		 */
		@Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return db.query("calls", columns, where, args, null, null, order); }
		/**
		 * The new row id from SQLite is appended to the uri. A failed insert returns -1, which
		 * would then be appended.
		 */
		@Override public Uri insert(Uri uri, ContentValues v) { return ContentUris.withAppendedId(uri, db.insert("calls", null, v)); }
		@Override public String getType(Uri uri) { return null; }
		/**
		 * Delete and update change nothing and report zero rows.
		 */
		@Override public int delete(Uri uri, String where, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String where, String[] args) { return 0; }
	}

	/**
	 * Replaced in every resetCallState, so each test starts with an empty call log.
	 */
	private CallLogProvider callLog;

	/** Drops the call state earlier tests left in static fields (the listeners of their applications, the upload timer
	 * their looper dropped, as a fresh start of the app has none) and gives the host a call log. */
	@Before
	public void resetCallState() throws Exception
	{
		// Both fields are private statics, so null is passed as the instance. Clearing
		// callLogUpload makes the app create a new upload timer, as it would on a fresh start.
		Field upload = CallPhoneService.class.getDeclaredField("callLogUpload");
		upload.setAccessible(true);
		upload.set(null, null);
		// The static listener list outlives each test's application. Only listeners whose mContext
		// is the current application are kept.
		Field f = CallPhoneService.class.getDeclaredField("listeners");
		f.setAccessible(true);
		// mContext is read through the CallLogQuery class, so every element of listeners must be a
		// CallLogQuery. Otherwise Field.get throws IllegalArgumentException.
		Field context = CallLogQuery.class.getDeclaredField("mContext");
		context.setAccessible(true);
		for (Object l : (List<?>) f.get(null))
			if (context.get(l) != RuntimeEnvironment.getApplication())
				((List<?>) f.get(null)).remove(l);
		// Both broadcast flags start false, as they do on a fresh start of the app.
		ESPhoneBroadCast.IS_APP_CALL = false;
		ESPhoneBroadCast.IS_CALL_STATE_OFFHOOK = false;
		// setupContentProvider creates the provider, runs onCreate (which makes the table) and
		// registers it under CallLog.AUTHORITY. Queries of CallLog.Calls.CONTENT_URI then reach
		// it.
		callLog = Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
	}

	@After
	public void closeCallLog()
	{
		callLog.db.close();
	}

	/** Signs in as 1001 on a phone where the phone permissions were allowed. */
	static Main_TabHost signInAllowed()
	{
		// The permissions are granted before signing in, so every screen opened afterwards finds
		// them already allowed.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHONE);
		return signIn("1001", "123456");
	}

	/** The host writes a finished outgoing call into its call log. */
	static void hostCallLog(String number, long date, int seconds)
	{
		// Each row is an outgoing call. The date is in epoch milliseconds and the duration in
		// seconds, for example 42 for a 42-second call.
		ContentValues v = new ContentValues();
		v.put(CallLog.Calls.NUMBER, number);
		v.put(CallLog.Calls.DATE, date);
		v.put(CallLog.Calls.DURATION, seconds);
		v.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
		v.put(CallLog.Calls.GEOCODED_LOCATION, "山东青岛");
		RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
	}

	/** The host changes the call state and broadcasts it. */
	static void hostPhoneState(Activity home, int state, String extra)
	{
		// The shadow's call state and the broadcast extra are set together, so the app sees the
		// same state whether it reads getCallState or the intent.
		shadowOf((TelephonyManager) home.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
		home.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, extra));
		idle();
	}

	static void waitForText(final Activity activity, final String text)
	{
		// The text is quoted in the wait's description, for example "SN0001" on My_Bill_TabHost.
		waitFor("\"" + text + "\" on " + activity.getClass().getSimpleName(), () -> byText(activity.getWindow().getDecorView(), text) != null);
	}

	/** Opens the order from a home tab and taps its 电话 button. */
	static TelephoneCall phoneScreen(Main_TabHost home, String tab, String billNo)
	{
		tap(home, tab);
		waitForText(home, billNo);
		tap(home, billNo);
		// The order must open WorkYouXian_DianShi_WeiXiu. A combined order opens WorkYouXian_FuHe
		// and is driven inline by its tests.
		WorkYouXian_DianShi_WeiXiu detail = next(home, WorkYouXian_DianShi_WeiXiu.class);
		click(detail, "电话");
		return next(detail, TelephoneCall.class);
	}

	/** The orders copied for the call-record screens, of order state 0 (untaken) or 1 (taken). */
	static DataTable called(String state)
	{
		// pageNumStart 0 asks for the first page only.
		DataCollection dc = new DataCollection();
		dc.add(new Data("state", state));
		dc.add(new Data("pageNumStart", "0"));
		return CatvApplication.DB.executeTable("spBillInfoCallList", dc);
	}

	/** The system dialer's ACTION_CALL that the screen started, if any. */
	static Intent dialled(Activity activity)
	{
		// Each getNextStartedActivity call removes one intent from the queue. Intents that are not
		// ACTION_CALL are dropped while searching, and null comes back once the queue is empty.
		for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity())
			if (Intent.ACTION_CALL.equals(i.getAction()))
				return i;
		return null;
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, String>> serverCalls(OrderServer server, String billNo) throws Exception
	{
		// Reads the private calls list of the server's record for that order. Each map holds one
		// uploaded call, with keys such as callphone, calllength and calltime.
		return (List<Map<String, String>>) field(order(server, billNo), "calls");
	}

	@Test
	public void callButtonListsThePhonesAndTappingOneRegistersTheOrderAndDials()
	{
		Main_TabHost home = signIn("1001", "123456");
		TelephoneCall call = phoneScreen(home, "未提工单", "SN0001");
		// TelephoneCall asks for the permissions as it opens.
		PermissionsRequest asked = shadowOf(call).getLastRequestedPermission();
		assertEquals(Arrays.asList(PHONE), Arrays.asList(asked.requestedPermissions));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
		int[] granted = new int[asked.requestedPermissions.length];
		Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
		// Robolectric does not answer a permission request itself, so the result is delivered by
		// hand with one PERMISSION_GRANTED per requested permission.
		call.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
		assertEquals("同意授权", toast());
		assertNotNull(byText(call.getWindow().getDecorView(), "13800000001"));

		// Tapping the order's number both dials it and records the number with the order in
		// spTelPhoneCallList. The order is also copied to the untaken call records (state 0).
		tap(call, "053280000001");
		assertEquals("tel:053280000001", dialled(call).getDataString());
		DataTable registered = CatvApplication.DB.executeTable("spTelPhoneCallList", null);
		assertEquals(1, registered.size());
		assertEquals("053280000001 SN0001", registered.get(0).get("number").getStringValue() + " " + registered.get(0).get("billno").getStringValue());
		assertEquals("赵敏", called("0").get(0).get("custname").getStringValue());
	}

	@Test
	public void withoutTheCallLogPermissionTheNumberIsNeitherRegisteredNorDialled()
	{
		Main_TabHost home = signIn("1001", "123456");
		TelephoneCall call = phoneScreen(home, "未提工单", "SN0001");
		PermissionsRequest asked = shadowOf(call).getLastRequestedPermission();
		// -1 is PERMISSION_DENIED, given once for each of the three permissions.
		call.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1, -1});
		assertEquals("拒绝授权", toast());

		tap(call, "13800000001");
		Dialog alert = ShadowDialog.getLatestDialog();
		assertNotNull(byText(alert.getWindow().getDecorView(), "请允许获取通话记录权限"));
		dialogClick("确定");
		// After the dialog is confirmed, only the call-log permission is asked for again.
		assertArrayEquals(new String[]{Manifest.permission.READ_CALL_LOG}, shadowOf(call).getLastRequestedPermission().requestedPermissions);
		assertNull(dialled(call));
		assertTrue(CatvApplication.DB.executeTable("spTelPhoneCallList", null).isEmpty());
	}

	@Test
	public void callsOfRegisteredNumbersInTheCallLogAreQueuedThenUploaded() throws Exception
	{
		Main_TabHost home = signInAllowed();
		// Registers 13800000001 for SN0001 by tapping it on the order's phone screen.
		tap(phoneScreen(home, "未提工单", "SN0001"), "13800000001");
		hostPhoneState(home, TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK);
		long now = System.currentTimeMillis();
		hostCallLog("13800000001", now, 42);
		// This number was never registered, so it must not be queued.
		hostCallLog("13900000009", now, 10);
		hostPhoneState(home, TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);

		// CallLogQuery reads the call log every 2 minutes
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		// 121 seconds is one second past the two-minute interval, so exactly one read of the call
		// log has run.
		idle();
		DataTable queued = CatvApplication.DB.executeTable("spSendMessageList", null);
		assertEquals(1, queued.size());
		DataCollection q = queued.get(0);
		assertEquals("SN0001 13800000001 42", q.get("billno").getStringValue() + " " + q.get("callphone").getStringValue() + " " + q.get("calllength").getStringValue());
		// Once the call is queued, the registered number is removed.
		assertTrue(CatvApplication.DB.executeTable("spTelPhoneCallList", null).isEmpty());
		// the order's call records show the queued call before the server has any
		My_Bill_TabHost bills = callRecords(home);
		waitForText(bills, "SN0001");
		tap(bills, "SN0001");
		waitForText(next(bills, WorkBillInfo.class), "通话时长：42秒");

		// the phone state started CallPhoneService: CallLogUpload sends every 3 minutes
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
		// The upload empties the local queue. The server then holds the one call, and the untaken
		// copy of the order is marked updated = 1.
		waitFor("the upload", () -> CatvApplication.DB.executeTable("spSendMessageList", null).isEmpty());
		List<Map<String, String>> calls = serverCalls(server, "SN0001");
		assertEquals(1, calls.size());
		assertEquals("13800000001 42", calls.get(0).get("callphone") + " " + calls.get(0).get("calllength"));
		assertEquals("1", called("0").get(0).get("updated").getStringValue());
	}

	static My_Bill_TabHost callRecords(Main_TabHost home)
	{
		// The 我的 tab must be shown before its 工单响应 entry can be tapped.
		tap(home, "我的");
		tap(home, "工单响应");
		return next(home, My_Bill_TabHost.class);
	}

	static <T extends Activity> T open(Activity from, Class<T> screen, DataCollection params)
	{
		// The params travel under the extra com.raldato.params. setup() takes the activity through
		// create, start, postCreate, resume and visible.
		return Robolectric.buildActivity(screen, new Intent(from, screen).putExtra("com.raldato.params", params)).setup().get();
	}

	@Test
	public void tabsListTheCalledOrdersWithTheirStateAndACombinedOrderOpensItsChildren()
	{
		Main_TabHost home = signInAllowed();
		// One call is made from the untaken order SN0001 and one from the taken order SN0101.
		tap(phoneScreen(home, "未提工单", "SN0001"), "13800000001");
		tap(phoneScreen(home, "已提工单", "SN0101"), "13800000005");
		// a combined order's 电话 dials under its first child; it is the taken tab's 4th row
		View row = byText(home.getWindow().getDecorView(), "SN0101");
		// Climbs from the SN0101 text view to its RecyclerView, so the list can be scrolled until
		// the row for SN0104 is built.
		while (!(row instanceof RecyclerView))
			row = (View) row.getParent();
		((RecyclerView) row).scrollToPosition(3);
		idle();
		tap(home, "SN0104");
		WorkYouXian_FuHe combined = next(home, WorkYouXian_FuHe.class);
		DataCollection child = new DataCollection();
		child.add(new Data("billno", "SN0104-1"));
		// The 电话 button takes its numbers from the first child, so the child must be stored
		// locally before the tap.
		waitFor("its children", () -> CatvApplication.DB.executeTable("spBillInfo", child).size() == 1);
		click(combined, "电话");
		tap(next(combined, TelephoneCall.class), "13800000001");

		final My_Bill_TabHost bills = callRecords(home);
		waitForText(bills, "SN0001");
		// The untaken tab lists only SN0001. The taken order SN0101 appears on the taken tab,
		// where the check waits until its stored state reads 已响应.
		waitForText(bills, "响应超时");
		assertNull(byText(bills.getWindow().getDecorView(), "SN0101"));

		tap(bills, "已提工单");
		waitForText(bills, "SN0101");
		waitForText(bills, "SN0104");
		waitFor("SN0101's state stored", () -> called("1").stream().anyMatch(r -> "SN0101".equals(r.get("billno").getStringValue())
				&& "已响应".equals(r.get("restypestr").getStringValue())));
		waitForText(bills, "已响应");
		assertNull(byText(bills.getWindow().getDecorView(), "SN0001"));

		// 工单查询 on this tab: SN0101 is 有线维修 accepted 2024-05-05, SN0104 复合工单 accepted 2024-05-06
		search(bills, "有线维修", 5, "[SN0101]");
		search(bills, "所有工单", 5, "[SN0104, SN0101]");
		search(bills, "所有工单", 7, "[]");
		// The first fragment is the untaken tab, and filtering the taken tab must leave its list
		// at one row.
		RecyclerView untaken = (RecyclerView) bills.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recyclerView);
		assertEquals("the untaken tab keeps its list", 1, untaken.getAdapter().getItemCount());
		tap(bills, "已提工单");
		waitForText(bills, "SN0104");

		tap(bills, "查看子工单");
		WorkFuHeList children = next(bills, WorkFuHeList.class);
		waitForText(children, "SN0104-1");
		waitForText(children, "SN0104-2");
		waitForText(children, "响应超时");
		assertFalse(ShadowToast.showedToast("工单号为空"));
		// a pull up at the end of the two children finds no further page
		RecyclerView kids = (RecyclerView) children.findViewById(R.id.recyclerView);
		// A drag of -400 pulls up past the last child. The load is over once the list springs back
		// to a translation of 0.
		OrderListTest.drag(children, children.getWindow().getDecorView(), -400);
		waitFor("the load to end", () -> kids.getTranslationY() == 0);
		assertEquals(2, kids.getAdapter().getItemCount());
	}

	@Test
	public void takenTabOfTheCallRecordsLoadsItsNextPage()
	{
		Main_TabHost home = signIn("1001", "123456");
		// 21 taken orders called from this phone: a page and one row
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DatabaseTools.appPath + DatabaseTools.DbName, null, SQLiteDatabase.OPEN_READWRITE);
		// With i from 1 to 21, the bill numbers run from SN0911 to SN0931. That is 21 taken rows,
		// one more than the 20-row page.
		for (int i = 1; i <= 21; i++)
			db.execSQL("INSERT INTO billinfocall(billno, billtype, bussdesc, custname, detailaddr, accepttime, iscombill, state, restype, restypestr)"
					+ " VALUES(?, '25', '有线电视维修', '赵敏', '市南区香港中路10号', '2024-05-06 09:12:00', '0', '1', '1', '正在获取...')", new Object[]{"SN09" + (10 + i)});
		db.close();
		My_Bill_TabHost bills = callRecords(home);
		tap(bills, "已提工单");
		waitForText(bills, "SN0931");
		RecyclerView list = (RecyclerView) ReplyTest.shown(bills.getWindow().getDecorView(), RecyclerView.class);
		OrderListTest.waitRows(list, 20);
		// Row 19 is the last row of the first page. Pulling up from there loads the second page,
		// whose only row is SN0911, the lowest number, listed last.
		list.scrollToPosition(19);
		OrderListTest.drag(bills, (View) list.getParent(), -400);
		OrderListTest.waitRows(list, 21);
		assertEquals("SN0911", OrderListTest.billNos(bills, list).get(20));
	}

	@Test
	public void combinedOrderWhoseChildrenDidNotLoadCallsNobody()
	{
		Main_TabHost home = signIn("1001", "123456");
		// Stopping the server first makes the children's download fail, so the combined order has
		// no children locally.
		server.stop(); // out of reach when the combined order opens
		DataCollection params = new DataCollection();
		params.add(new Data("billNo", "SN0104"));
		params.add(new Data("billstate", "1"));
		WorkYouXian_FuHe combined = open(home, WorkYouXian_FuHe.class, params);
		// The download's progress dialog closes after the failure. Only then is the 电话 tap made.
		waitFor("the children's download to fail", () -> !ShadowDialog.getLatestDialog().isShowing());
		click(combined, "电话");
		assertEquals("暂无子工单信息", toast());
	}

	/** 查询 → a bill type and a day of May 2024 → 查询; the tab shown lists just the orders expected. */
	static void search(My_Bill_TabHost bills, String type, int day, String expected)
	{
		tap(bills, "查询");
		WorkSearch search = next(bills, WorkSearch.class);
		Spinner types = (Spinner) search.findViewById(R.id.billtype);
		// The item equal to type is selected. With no match the spinner keeps its selection, and
		// with several matches the last one wins.
		for (int i = 0; i < types.getCount(); i++)
			if (type.equals(types.getItemAtPosition(i)))
				types.setSelection(i);
		// The createtime field opens a date dialog, and 确定 accepts the date set on its DatePicker.
		search.findViewById(R.id.createtime).performClick();
		findIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DatePicker.class).updateDate(2024, 4, day);
		dialogClick("确定");
		click(search, "查询");
		// 查询 must close the search screen and hand the filter back to the tab shown.
		assertTrue(search.isFinishing());
		RecyclerView list = (RecyclerView) ReplyTest.shown(bills.getWindow().getDecorView(), RecyclerView.class);
		// expected is the list's toString, for example "[SN0104, SN0101]" or "[]" when nothing
		// matches.
		waitFor(expected, () -> expected.equals(OrderListTest.billNos(bills, list).toString()));
	}

	@Test
	public void billInfoShowsUploadedCallsAndManualUploadSendsTodaysCallsToTheOrdersPhones() throws Exception
	{
		Main_TabHost home = signInAllowed();
		tap(phoneScreen(home, "已提工单", "SN0101"), "13800000005");
		long now = System.currentTimeMillis();
		hostCallLog("13800000005", now, 60);
		// 2 * 24 * 3600 * 1000 is 172,800,000 ms, two days earlier, so this call falls outside
		// today.
		hostCallLog("13800000005", now - 2 * 24 * 3600 * 1000L, 70);
		// 13800000001 belongs to SN0001, not SN0101, so this call is outside the order's phones.
		hostCallLog("13800000001", now, 15);

		My_Bill_TabHost bills = callRecords(home);
		tap(bills, "已提工单");
		waitForText(bills, "SN0101");
		tap(bills, "SN0101");
		WorkBillInfo info = next(bills, WorkBillInfo.class);
		// These values belong to the call the server already holds for SN0101. With the manual
		// upload, the server's list reaches two entries.
		waitForText(info, "通话时长：35秒");
		waitForText(info, "成功");
		waitForText(info, "已响应");

		// 手动上传 lists only today's calls from the order's phones: the 60-second call appears, while
		// the 70-second and 15-second calls do not.
		tap(info, "手动上传");
		WorkBillCallList today = next(info, WorkBillCallList.class);
		waitForText(today, "60秒");
		assertNull(byText(today.getWindow().getDecorView(), "70秒"));
		assertNull(byText(today.getWindow().getDecorView(), "15秒"));
		tap(today, "上传");
		assertEquals("完成上传工单通话记录", toast());
		final List<Map<String, String>> calls = serverCalls(server, "SN0101");
		// Index 1 is the newly uploaded call, after the one already on the server.
		waitFor("the upload", () -> calls.size() == 2);
		assertEquals("13800000005 60", calls.get(1).get("callphone") + " " + calls.get(1).get("calllength"));
		waitFor("SN0101 marked uploaded", () -> called("1").stream().anyMatch(r -> "SN0101".equals(r.get("billno").getStringValue())
				&& "1".equals(r.get("updated").getStringValue())));
	}

	@Test
	public void typedCallIsCheckedAndUploadedWithItsDateAndTime() throws Exception
	{
		Main_TabHost home = signIn("1001", "123456");
		tap(home, "我的");
		tap(home, "通话记录上传");
		MyInputNumber input = next(home, MyInputNumber.class);
		// MyInputNumber opens with an empty bill number and logs 工单号为空 under the tag 消息.
		waitFor("the call state of the empty bill number", () -> ShadowLog.getLogsForTag("消息").stream().anyMatch(l -> "工单号为空".equals(l.msg)));

		click(input, "保存");
		// With every field empty, the first check to fail is the one on the worker number.
		assertEquals("请输入工号", toast());
		((TextView) input.findViewById(R.id.operno)).setText("1002");
		((TextView) input.findViewById(R.id.callPhone)).setText("13800000005");
		((TextView) input.findViewById(R.id.callLength)).setText("40");
		((TextView) input.findViewById(R.id.billno)).setText("SN9999");
		click(input, "保存");
		// A well-formed entry with an unknown bill number passes the local checks, and the refusal
		// comes back as the server's message.
		waitFor("the refusal", () -> "工单不存在：SN9999".equals(toast()));
		((TextView) input.findViewById(R.id.billno)).setText("SN0101");
		input.findViewById(R.id.callTime).performClick();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		// Month index 4 with day 8, then 10:30 on the time picker. The field shows the combined
		// value with seconds set to 00.
		findIn(picker.getWindow().getDecorView(), DatePicker.class).updateDate(2024, 4, 8);
		TimePicker time = findIn(picker.getWindow().getDecorView(), TimePicker.class);
		time.setHour(10);
		time.setMinute(30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("2024-05-08 10:30:00", ((TextView) input.findViewById(R.id.callTime)).getText().toString());
		click(input, "保存");
		// Saving stores the typed worker number as the current operator.
		assertEquals("1002", Users.getOperNo(input));
		waitFor("the upload", () -> "通话记录上传成功".equals(toast()));
		// The latest dialog is the upload's progress dialog, and it must already be dismissed.
		assertEquals("正在上传...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		List<Map<String, String>> calls = serverCalls(server, "SN0101");
		assertEquals(2, calls.size());
		assertEquals("13800000005 40 2024-05-08 10:30:00", calls.get(1).get("callphone") + " " + calls.get(1).get("calllength") + " " + calls.get(1).get("calltime"));
	}

	@Test
	public void aBackgroundTaskEndsItsThreadAndDestroyDropsItsQueuedAnswer() throws Exception
	{
		final List<Object> answers = new ArrayList<>();
		NSXAsyncTask task = new NSXAsyncTask(RuntimeEnvironment.getApplication())
		{
			protected Boolean doInBackground()
			{
				return true;
			}

			public void onSuccess(Object result)
			{
				answers.add(result);
			}

			public void onFail()
			{
				answers.add("fail");
			}
		};
		// The work runs on the task's own TaskThread, and its answer is posted back for the main
		// looper to deliver.
		task.execute();
		threadsEnd(NSXAsyncTask.class.getName() + "$TaskThread");
		// onDestroy is called after the thread has ended but before the main looper runs. Neither
		// onSuccess nor onFail may then be called.
		task.onDestroy();
		idle();
		assertTrue(answers.isEmpty());
	}

	@Test
	public void anAnswerQueuedForATaskThatNobodyHoldsOutlivesAGarbageCollection() throws Exception
	{
		Users.setOperNo(RuntimeEnvironment.getApplication(), "1001");
		final List<Object> answers = new ArrayList<>();
		idle();
		// Neither this task nor the next one is kept in a variable, so only their queued answers
		// reference them.
		new AsyncTaskServer(RuntimeEnvironment.getApplication(), new DataCollection(), ActionType.es验证更新工单类型)
		{
			public void onSuccess(DataTable table)
			{
				answers.add(table);
			}

			public void onFail(int code, String message)
			{
				answers.add(message);
			}
		}.execute();
		// Polls every 20 ms until the main looper has a message queued, or until 15 seconds have
		// passed.
		for (long end = System.currentTimeMillis() + 15000; shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end; )
			Thread.sleep(20);
		new NSXAsyncTask(RuntimeEnvironment.getApplication())
		{
			protected Boolean doInBackground()
			{
				result = "done";
				return true;
			}

			public void onSuccess(Object result)
			{
				answers.add(result);
			}

			public void onFail()
			{
			}
		}.execute();
		threadsEnd(NSXAsyncTask.class.getName() + "$TaskThread");
		// Three collections, 50 ms apart, give any task that is reachable only weakly the chance
		// to be collected before the looper runs.
		for (int i = 0; i < 3; i++)
		{
			System.gc();
			Thread.sleep(50);
		}
		idle();
		// Both answers arrive in the order they were queued: the server's table first, then
		// "done".
		assertEquals(2, answers.size());
		// The same action is asked of the server directly, and the answer is compared by row count
		// and by the last row's billtypename.
		DataTable served = ask(server.getUrl(), "1001", ActionType.es验证更新工单类型), got = (DataTable) answers.get(0);
		assertEquals(served.size(), got.size());
		assertEquals(served.getLast().get("billtypename").getStringValue(), got.getLast().get("billtypename").getStringValue());
		assertEquals("done", answers.get(1));
	}

	static <T> T findIn(View root, Class<T> type)
	{
		// Searches depth first, checking root before its children, and returns the first view of
		// the type. It returns null when none is found, and the loop stops at the first match.
		T found = type.isInstance(root) ? type.cast(root) : null;
		for (int i = 0; found == null && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
			found = findIn(((ViewGroup) root).getChildAt(i), type);
		return found;
	}
}
