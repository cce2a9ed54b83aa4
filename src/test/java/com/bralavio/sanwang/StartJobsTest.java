/*
 * Robolectric tests that drive the app from start-up through login, version upgrade, server calls,
 * downloads, sign-out and the My tab, then check the effects on screens, files, registered
 * receivers and the server object's in-memory state. The server object and helpers such as signIn,
 * login, waitFor, field, click and dialogClick come from AppTest. Steps whose work finishes off
 * the main thread are followed by waitFor on a condition rather than a single idle. Several tests
 * point AsyncTaskServer at a chosen address through the system property sanwang.server.url.
 * Server-side results are read by reflection through field, either directly or through operator.
 */
package com.bralavio.sanwang;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bralavio.sanwang.activity.home.Main_TabHost;
import com.bralavio.sanwang.activity.login.Login;
import com.bralavio.sanwang.activity.my.MyFeedback;
import com.bralavio.sanwang.activity.my.MyPrivacy;
import com.bralavio.sanwang.activity.my.VersionUpgrade;
import com.bralavio.sanwang.activity.password.ModifyPassWord;
import com.bralavio.sanwang.action.ActionType;
import com.bralavio.sanwang.download.Entity.DownloadState;
import com.bralavio.sanwang.download.Services.Downloader;
import com.bralavio.sanwang.itemData.Users;
import com.bralavio.sanwang.utils.AsyncTaskServer;
import com.bralavio.sanwang.utils.DatabaseTools;
import com.bralavio.sanwang.utils.ExceptionHandler;
import com.raldato.base.helper.ActivityManager;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start (CatvApplication, launcher, guide), Login's tasks with READ_PHONE_STATE, sign-out and the My tab. */
public class StartJobsTest extends AppTest
{
	@Test
	public void signedInUserStartsOnTheTabs() throws Exception
	{
		// Before any screen opens, this checks what application start-up left behind: the database
		// copy, push init and the crash handler.
		Application app = RuntimeEnvironment.getApplication();
		File db = new File(DatabaseTools.appPath + DatabaseTools.DbName);
		// The copy must sit in the "databases" directory next to getFilesDir, which is the app's
		// private data directory, and it must not be empty.
		assertEquals(new File(app.getFilesDir().getParentFile(), "databases"), db.getParentFile());
		assertTrue(db.length() > 0);
		assertFalse("no copy on shared storage", new File(Environment.getExternalStorageDirectory(), DatabaseTools.DbName).exists());
		// Records that start-up called JPushInterface.init.
		assertTrue(JPushInterface.initialized);
		// Any thread's uncaught exception now goes to ExceptionHandler, which the crash-log test
		// relies on.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);

		signIn("1001", "123456");
		// setup runs create, start and resume, so a signed-in user who is redirected to Login
		// would already show up here.
		ActivityController<Main_TabHost> screen = Robolectric.buildActivity(Main_TabHost.class).setup();
		Main_TabHost home = screen.get();
		assertFalse(home.isFinishing());
		// started consumes the queued intents while it searches, so no later check in this test
		// can see them.
		assertFalse(started(home, Login.class.getName()));
		assertEquals(View.VISIBLE, home.findViewById(R.id.content_layout).getVisibility());
		assertEquals(home.getResources().getColor(R.color.system_color), ((TextView) home.findViewById(R.id.nowork_text)).getCurrentTextColor());

		// its phone-state and push receivers go with it
		List<Object> receivers = Arrays.asList(field(home, "phoneBroadCast"), field(home, "pushReceiver"));
		screen.destroy();
		// After destroy, no receiver still registered with the application may be either of the
		// two.
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
			assertFalse(receivers.contains(w.getBroadcastReceiver()));
	}

	@Test
	public void loginWithPhoneStateStoresDeviceAndUploadsTheCrashLog() throws Exception
	{
		// The granted IMEI is the value expected later both in Users and in the server's operator
		// record.
		grantPhone("860000000000001");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Thrown on a fresh thread so it reaches the default handler that start-up installed, and
		// not the test's own thread.
		Thread crashing = new Thread()
		{
			public void run()
			{
				throw new IllegalStateException("测试崩溃");
			}
		};
		crashing.start();
		// join returns only after the crashing thread has ended, including its uncaught-exception
		// handling, so the crash file can be checked right away.
		crashing.join();
		final File crash = ExceptionHandler.getInstance().getCrashFile();
		assertTrue(crash.exists());

		final Login login = login();
		// Opening Login alone is enough for the device number to be stored.
		assertEquals("860000000000001", Users.getDeviceNo(login));
		final List<Map<String, String>> logs = (List<Map<String, String>>) field(server, "crashLogs");
		// The test treats the crash file's deletion as the end of the upload, so logs.get(0) is
		// read only after that point.
		waitFor("the crash log upload", new Callable<Boolean>()
		{
			public Boolean call()
			{
				return !crash.exists();
			}
		});
		Map<String, String> log = logs.get(0);
		// Each uploaded field holds a whole "name = value" line with its newline, for example
		// "devicename = " followed by Build.BRAND and "\n".
		assertEquals("devicename = " + android.os.Build.BRAND + "\n", log.get("devicename"));
		assertEquals("apkversion = 2.9.4\n", log.get("apkversion"));
		// Only the prefix is fixed: the year must start with 20.
		assertTrue(log.get("time"), log.get("time").startsWith("time = 20"));
		assertEquals("devicetype = " + android.os.Build.MODEL + "\n", log.get("devicetype"));
		assertEquals("android = " + android.os.Build.VERSION.RELEASE + "\n", log.get("android"));
		assertTrue(log.get("exception").contains("测试崩溃"));

		// This login offers a newer version, and cancelling the offer leaves Login open for the
		// sign-in below.
		versionOffer();
		dialogClick("取消");
		((TextView) login.findViewById(R.id.userName)).setText("1001");
		((TextView) login.findViewById(R.id.password)).setText("123456");
		// The sign-in counts as done once Login finishes; the server's record for 1001 must then
		// hold the IMEI sent with it.
		click(login, "登录");
		waitFor("sign-in", new Callable<Boolean>()
		{
			public Boolean call()
			{
				return login.isFinishing();
			}
		});
		assertEquals("860000000000001", operator("1001", "deviceNo"));
	}

	@Test
	public void upgradeOfferDownloadsTheApkAndHandsItToTheInstaller() throws Exception
	{
		grantPhone("860000000000001");
		// The download is saved as Download/QingDaoSanWang.apk on external storage, so its
		// directory has to exist.
		new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS).mkdirs();
		Login login = login();
		Dialog offer = versionOffer();
		// The offer dialog shows the server's release notes as one text.
		assertNotNull(byText(offer.getWindow().getDecorView(), "1.修复已知问题；2.优化回单流程"));
		dialogClick("立即更新");
		// Accepting the offer closes Login and starts VersionUpgrade, which next picks up.
		assertTrue(login.isFinishing());

		final VersionUpgrade upgrade = next(login, VersionUpgrade.class);
		// The download URL passed to VersionUpgrade is fetched again below to compare the saved
		// file's size.
		String url = upgrade.getReceiveDataParams().get("url").getStringValue();
		click(upgrade, "立即更新");
		waitFor("the download", new Callable<Boolean>()
		{
			public Boolean call()
			{
				return upgrade.findViewById(R.id.btnSetup).getVisibility() == View.VISIBLE;
			}
		});
		// a package the host rejects: the update can be pressed again and downloads anew
		click(upgrade, "立即安装");
		// No archive info is registered with the package manager yet, so this install is refused:
		// the toast appears and the update button comes back.
		waitFor("the refusal", () -> upgrade.findViewById(R.id.btnUpdate).getVisibility() == View.VISIBLE);
		assertEquals("无效的安装包！", toast());
		// The button's text is the progress label, and clicking it starts a new download.
		click(upgrade, "正在开始升级...");
		waitFor("the second download", () -> upgrade.findViewById(R.id.btnSetup).getVisibility() == View.VISIBLE);
		HttpURLConnection apk = (HttpURLConnection) new URL(url).openConnection();
		File saved = new File(Environment.getExternalStorageDirectory(), "Download/QingDaoSanWang.apk");
		// The saved file must be exactly as long as the server's Content-Length, and the progress
		// text must read "100.%".
		assertEquals(apk.getContentLength(), saved.length());
		assertEquals("100.%", ((TextView) upgrade.findViewById(R.id.progress_text)).getText().toString());

		// The host's part: the installed app is signed with the server's key, the user lets the app install
		// packages, and the JDK's jar verifier plays the system's APK parser, which Robolectric cannot run.
		PackageManager pm = upgrade.getPackageManager();
		// The certificate under alias "apk" becomes the installed package's signature, which the
		// downloaded archive's signer has to match.
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream("stubs/orderserver/apk-key.p12"), "orderserver".toCharArray());
		shadowOf(pm).getInternalMutablePackageInfo(upgrade.getPackageName()).signatures = new Signature[]{new Signature(keys.getCertificate("apk").getEncoded())};
		// signedArchive verifies the file with the JDK and reports its signer as the archive's
		// signature.
		shadowOf(pm).setPackageArchiveInfo(saved.getAbsolutePath(), signedArchive(saved));
		shadowOf(pm).setCanRequestPackageInstalls(true);
		click(upgrade, "立即安装");
		// A one-element array lets the anonymous Callable pass the found intent out, because a
		// captured local variable cannot be reassigned.
		final Intent[] install = new Intent[1];
		waitFor("the installer", new Callable<Boolean>()
		{
			public Boolean call()
			{
				// getNextStartedActivity removes each intent it returns, so polling skips any
				// non-VIEW intents until the installer intent shows up.
				install[0] = shadowOf(upgrade).getNextStartedActivity();
				return install[0] != null && Intent.ACTION_VIEW.equals(install[0].getAction());
			}
		});
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The data URI must come from the FileProvider authority
		// com.bralavio.sanwang.fileProvider, and the file must still exist after it is handed
		// over.
		assertEquals(FileProvider.getUriForFile(upgrade, "com.bralavio.sanwang.fileProvider", saved), install[0].getData());
		assertTrue(saved.exists());
	}

	@Test
	public void aFailedOrStalledServerCallReachesOnFailOnceAndItsThreadsEnd() throws Exception
	{
		List<String> requests = Collections.synchronizedList(new ArrayList<String>());
		// Both servers add to one shared request list, so the count below totals the two of them.
		HttpServer failing = answering(500, requests), stalling = answering(0, requests);
		final List<String> fails = Collections.synchronizedList(new ArrayList<String>());
		// Three targets: a server answering 500, an address that cannot be parsed or reached, and
		// a server answering with status 0.
		for (String url : new String[]{url(failing), "no server here", url(stalling)})
		{
			// The property is set before each execute so that each task goes to its own target.
			System.setProperty("sanwang.server.url", url);
			new AsyncTaskServer(RuntimeEnvironment.getApplication(), new DataCollection(), ActionType.es服务测试)
			{
				public void onSuccess(DataTable table)
				{
				}

				public void onFail(int code, String message)
				{
					fails.add(url);
				}
			}.execute();
			// Each target's failure is awaited before the next one starts, so fails keeps the
			// targets in order.
			waitFor(url, () -> fails.contains(url));
		}
		// The pause and idle give any late second onFail time to arrive. Three failures and two
		// requests mean one onFail per target, and none of the requests went to the unparseable
		// address.
		Thread.sleep(500);
		idle();
		assertEquals(3, fails.size());
		assertEquals(2, requests.size());

		// polled every second until destroyed
		System.setProperty("sanwang.server.url", url(failing));
		// The extra argument 1 makes the task repeat. Two requests came before it, so reaching 4
		// needs at least two polls.
		AsyncTaskServer poll = new AsyncTaskServer(RuntimeEnvironment.getApplication(), new DataCollection(), ActionType.es服务测试, 1)
		{
			public void onSuccess(DataTable table)
			{
			}

			public void onFail(int code, String message)
			{
			}
		}.execute();
		waitFor("a second poll", () -> requests.size() >= 4);
		poll.destroy();
		// Once destroyed, every thread of AsyncTaskServer's TaskThread class must end.
		threadsEnd(AsyncTaskServer.class.getName() + "$TaskThread");
		failing.stop(0);
		stalling.stop(0);
	}

	@Test
	public void downloadStartedAgainGivesTheServedApkOnceAndAFailedOneStopsDownloading() throws Exception
	{
		// The server's HttpService path is replaced by "apk/" plus the filename from its version
		// map, which gives the APK's address.
		String url = server.getUrl().replace("HttpService", "apk/" + ((Map<?, ?>) field(server, "version")).get("filename"));
		File saved = new File(RuntimeEnvironment.getApplication().getCacheDir(), "upgrade.apk");
		// held opens on the first progress callback, and go keeps that download's thread blocked
		// inside it, so the second download() call happens while the first is still running.
		final CountDownLatch held = new CountDownLatch(1), go = new CountDownLatch(1);
		final Downloader running = new Downloader(url, saved.getPath(), RuntimeEnvironment.getApplication());
		running.addDownloadListener(size ->
		{
			held.countDown();
			try
			{
				go.await();
			}
			catch (InterruptedException e)
			{
			}
		});
		running.download();
		held.await();
		running.download();
		go.countDown();
		waitFor("the download", () -> running.STATE == DownloadState.DOWNLOADED);
		// The file must match the served bytes exactly, with no second copy appended by the
		// repeated start.
		assertArrayEquals((byte[]) field(server, "apkBytes"), Files.readAllBytes(saved.toPath()));

		final Downloader paused = new Downloader(url, saved.getPath(), RuntimeEnvironment.getApplication());
		final List<Thread> writers = Collections.synchronizedList(new ArrayList<Thread>());
		final boolean[] pausing = {true};
		// The first callback pauses its own download. Each callback records the thread it runs on.
		paused.addDownloadListener(size ->
		{
			if (pausing[0])
				paused.pause();
			pausing[0] = false;
			writers.add(Thread.currentThread());
		});
		paused.download();
		waitFor("the pause", () -> !writers.isEmpty());
		// join makes the paused writer thread end before the resume, so its callbacks cannot mix
		// with the resumed ones.
		writers.get(0).join();
		writers.clear();
		paused.download();
		waitFor("the download", () -> paused.STATE == DownloadState.DOWNLOADED);
		// Every callback after the resume comes from one thread, and the finished file still
		// matches the served bytes.
		assertEquals(1, new HashSet<Thread>(writers).size());
		assertArrayEquals((byte[]) field(server, "apkBytes"), Files.readAllBytes(saved.toPath()));

		// a server that gives the size, then fails the transfer
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A request without Range gets 200 and a 4-byte body, so the size is known. A ranged
		// request gets 404 with no body (length -1), so the transfer fails.
		failing.createContext("/", ex ->
		{
			boolean range = ex.getRequestHeaders().containsKey("Range");
			ex.sendResponseHeaders(range ? 404 : 200, range ? -1 : 4);
			ex.getResponseBody().write(range ? new byte[0] : new byte[4]);
			ex.close();
		});
		failing.start();
		final Downloader failed = new Downloader(url(failing), saved.getPath(), RuntimeEnvironment.getApplication());
		failed.download();
		// The test passes once the failed downloader reports it is no longer downloading.
		waitFor("the failure", () -> !failed.isDownloading());
		failing.stop(0);
	}

	/** What the system's parser reports for a package whose every entry verifies against its jar signature. */
	private static PackageInfo signedArchive(File apk) throws Exception
	{
		PackageInfo info = new PackageInfo();
		info.packageName = "com.bralavio.sanwang";
		// The second argument turns on verification, so an entry's certificates are known only
		// after its stream has been read to the end.
		JarFile jar = new JarFile(apk, true);
		for (JarEntry e : Collections.list(jar.entries()))
			if (!e.getName().startsWith("META-INF/"))
			{
				InputStream in = jar.getInputStream(e);
				while (in.read(new byte[4096]) >= 0)
					;
				// Any unsigned content entry fails the test. The reported signature is the first
				// certificate of the last entry checked, and it stays null if the archive has only
				// META-INF entries.
				assertNotNull(e.getName() + " is not signed", e.getCertificates());
				info.signatures = new Signature[]{new Signature(e.getCertificates()[0].getEncoded())};
			}
		jar.close();
		return info;
	}

	@Test
	public void quitOnMyTabSignsOut() throws Exception
	{
		Main_TabHost home = signIn("1001", "123456");
		tap(home, "我的");
		// Pressing 退出 on the My tab opens the exit dialog that signOut confirms.
		tap(home, "退出");
		signOut(home);
	}

	@Test
	public void backKeyOnTheTabsAsksThenSignsOut() throws Exception
	{
		Main_TabHost home = signIn("1001", "123456");
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back press is cancelled: the user stays signed in and the tabs stay open. The
		// second back press is confirmed through signOut.
		dialogClick("取消");
		assertTrue(Users.getLoginState(home));
		assertFalse(home.isFinishing());
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		signOut(home);
	}

	@Test
	public void myTabShowsTheOperatorAndOpensItsScreens()
	{
		Main_TabHost home = signIn("1001", "123456");
		tap(home, "我的");
		View root = home.getWindow().getDecorView();
		// The My tab shows the operator's station, name and the app version 2.9.4.
		assertNotNull(byText(root, "市南维护站"));
		assertNotNull(byText(root, "张三"));
		assertNotNull(byText(root, "当前版本:2.9.4"));

		tap(home, "隐私说明");
		MyPrivacy privacy = next(home, MyPrivacy.class);
		// The privacy screen loads a bundled HTML asset, not a remote page.
		assertEquals("file:///android_asset/yinsi.html", shadowOf((WebView) privacy.findViewById(R.id.webView)).getLastLoadedUrl());

		tap(home, "修改密码");
		next(home, ModifyPassWord.class);

		tap(home, "意见反馈");
		MyFeedback feedback = next(home, MyFeedback.class);
		click(feedback, "提交");
		// Submitting with both fields empty only shows a toast and keeps the screen open.
		assertEquals("意见内容和联系方式不能为空！", toast());
		assertFalse(feedback.isFinishing());
		((TextView) feedback.findViewById(R.id.memo)).setText("回单后希望能看到签名");
		((TextView) feedback.findViewById(R.id.callPhone)).setText("13800000000");
		click(feedback, "提交");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The paused main looper is moved forward 2 seconds so that delayed posts run before the
		// success toast and the finish are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("成功提交意见反馈", toast());
		assertTrue(feedback.isFinishing());
	}

	/** Confirms the exit dialog showing on the given screen and checks the sign-out. */
	private void signOut(Activity home) throws Exception
	{
		// Login state is read from the application context, because the screen finishes during
		// sign-out.
		final Context app = RuntimeEnvironment.getApplication();
		dialogClick("退出");
		waitFor("sign-out", new Callable<Boolean>()
		{
			public Boolean call()
			{
				return !Users.getLoginState(app);
			}
		});
		assertTrue(home.isFinishing());
		// Sign-out must empty ActivityManager, kill the process and mark operator 1001 as logged
		// out on the server.
		assertEquals(0, ActivityManager.size());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertEquals(Boolean.FALSE, operator("1001", "loggedIn"));
	}

	private static void grantPhone(String imei)
	{
		Application app = RuntimeEnvironment.getApplication();
		// All three permissions are granted together, and the device id set next is the IMEI that
		// the login tests expect.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
	}

	/** Waits for Login's version check (n99) to offer the server's newer version. */
	private static Dialog versionOffer()
	{
		waitFor("the version offer", new Callable<Boolean>()
		{
			public Boolean call()
			{
				// The offer has to be showing and must contain the 立即更新 text, so other dialogs
				// that happen to be the latest one do not count.
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && byText(d.getWindow().getDecorView(), "立即更新") != null;
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	/** Whether the screen started an activity of that class or action. */
	private static boolean started(Activity from, String classOrAction)
	{
		// The loop drains the queue. A match is an intent's action or its component's class name,
		// and && binds before ||, so a null component is never dereferenced.
		for (android.content.Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; )
			if (classOrAction.equals(i.getAction()) || i.getComponent() != null && classOrAction.equals(i.getComponent().getClassName()))
				return true;
		return false;
	}

	/** A field of the server's operator (in memory; no request reads it). */
	private Object operator(String operNo, String field) throws Exception
	{
		// The operators map is keyed by operator number, and the named field is read by reflection
		// from that record.
		return field(((Map<?, ?>) field(server, "operators")).get(operNo), field);
	}
}
