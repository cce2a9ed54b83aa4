package com.bralavio.sanwang;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import com.bralavio.sanwang.activity.home.Main_TabHost;
import com.bralavio.sanwang.activity.login.Login;
import com.bralavio.sanwang.activity.my.Page;
import com.bralavio.sanwang.utils.JSONTools;
import com.raldato.core.helper.Basic;
import com.raldato.core.parse.DataTable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import orderserver.OrderServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the server replacement for each test and drives the app's screens the way a user does. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest
{
	protected OrderServer server;

	@Before
	public void startServer() throws Exception
	{
		if (System.getProperty("sanwang.log") != null)
			org.robolectric.shadows.ShadowLog.stream = System.out;
		// The app caches its preferences in static fields, which outlive one test's application.
		clearStatic(com.bralavio.sanwang.itemData.Users.class, "userdata");
		clearStatic(com.bralavio.sanwang.itemData.UserData.class, "sharedPreferences");
		server = OrderServer.start(0, "stubs/orderserver/data.json");
		System.setProperty("sanwang.server.url", server.getUrl());
	}

	@After
	public void stopServer()
	{
		server.stop();
	}

	protected static void clearStatic(Class<?> owner, String field) throws Exception
	{
		java.lang.reflect.Field f = owner.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Runs the main looper, where the app's background tasks post their answers, until the condition holds. */
	protected static void waitFor(String what, Callable<Boolean> condition)
	{
		long end = System.currentTimeMillis() + 15000;
		try
		{
			while (System.currentTimeMillis() < end)
			{
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call()))
					return;
				Thread.sleep(20);
			}
		}
		catch (Exception e)
		{
			throw new AssertionError(what, e);
		}
		fail("timed out waiting for " + what);
	}

	protected static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen that the given one started last, created and resumed. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> expected)
	{
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started by " + from.getClass().getSimpleName(), intent);
		if (!expected.getName().equals(intent.getComponent().getClassName()))
			fail("started " + intent.getComponent().getClassName() + ", expected " + expected.getName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** The first visible view under root whose text is the given one. */
	protected static View byText(View root, String text)
	{
		if (root.getVisibility() != View.VISIBLE)
			return null;
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		if (root instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++)
			{
				View found = byText(group.getChildAt(i), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	protected static void click(Activity activity, String text)
	{
		View view = byText(activity.getWindow().getDecorView(), text);
		assertNotNull("no visible \"" + text + "\" on " + activity.getClass().getSimpleName(), view);
		view.performClick();
		idle();
	}

	/** Swipes the guide to its last page and taps 开始, which opens the launcher again. */
	protected static Main_TabHost start(Page page)
	{
		((ViewPager) page.findViewById(R.id.viewpager)).setCurrentItem(2);
		idle();
		click(page, "开始");
		return next(page, Main_TabHost.class);
	}

	/** Opens a fresh app's launcher and goes through the guide it opens to the Login that follows. */
	protected static Login login()
	{
		return next(start(next(Robolectric.buildActivity(Main_TabHost.class).setup().get(), Page.class)), Login.class);
	}

	/** Signs in on the Login of a fresh app and returns the Main_TabHost it opens. */
	protected static Main_TabHost signIn(String operNo, String password)
	{
		final Login login = login();
		((TextView) login.findViewById(R.id.userName)).setText(operNo);
		((TextView) login.findViewById(R.id.password)).setText(password);
		click(login, "登录");
		waitFor("sign-in", new Callable<Boolean>()
		{
			public Boolean call()
			{
				return login.isFinishing();
			}
		});
		return next(login, Main_TabHost.class);
	}

	protected static String toast()
	{
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void tap(Activity activity, String text)
	{
		tap(activity.getWindow().getDecorView(), text);
	}

	/** Clicks what a finger on the text hits: the text or its nearest clickable parent (a dialog's title hits nothing). */
	protected static void tap(View root, String text)
	{
		View hit = hit(root, text);
		assertNotNull("nothing to tap with \"" + text + "\"", hit);
		hit.performClick();
		idle();
	}

	private static View hit(View root, String text)
	{
		if (root.getVisibility() != View.VISIBLE)
			return null;
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			for (View v = root; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
				if (v.isClickable())
					return v;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
			{
				View hit = hit(((ViewGroup) root).getChildAt(i), text);
				if (hit != null)
					return hit;
			}
		return null;
	}

	/** Taps the text in the dialog shown last (ESAlert, ESActionSheet, the pickers). */
	protected static void dialogClick(String text)
	{
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
	}

	/** A field of the server replacement's state, or of an object in it (no request of the protocol reads it). */
	protected static Object field(Object owner, String name) throws Exception
	{
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** The server's order of that number. */
	protected static Object order(OrderServer server, String billNo) throws Exception
	{
		return ((Map<?, ?>) field(server, "orders")).get(billNo);
	}

	/** A request of the app's protocol from another client; the rows of the server's success reply. */
	protected static DataTable ask(String url, String operno, String action, String... nameValues) throws Exception
	{
		FormBody.Builder form = new FormBody.Builder();
		for (int i = 0; i < nameValues.length; i += 2)
			form.add(nameValues[i], Basic.encode(Basic.encode(nameValues[i + 1])));
		form.add("operno", Basic.encode(Basic.encode(operno)));
		form.add("pdabusstype", Basic.encode(Basic.encode(action)));
		byte[] body = new OkHttpClient().newCall(new Request.Builder().url(url).post(form.build()).build())
				.execute().body().bytes();
		JSONTools tools = new JSONTools();
		DataTable rows = tools.jsonToDataTable(new String(body, "GBK"));
		assertTrue(tools.message, tools.success);
		return rows;
	}

	/** A server of the test's own on 127.0.0.1 that keeps each request's body and answers every one with the status
	 * (an empty body), or with nothing for 30 s when the status is 0. */
	protected static HttpServer answering(final int status, final List<String> requests) throws Exception
	{
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", new HttpHandler()
		{
			public void handle(HttpExchange ex) throws IOException
			{
				requests.add(new String(ex.getRequestBody().readAllBytes(), "ISO-8859-1"));
				try
				{
					Thread.sleep(status == 0 ? 30000 : 0);
				}
				catch (InterruptedException e)
				{
				}
				ex.sendResponseHeaders(status, -1);
				ex.close();
			}
		});
		http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; }));
		http.start();
		return http;
	}

	protected static String url(HttpServer http)
	{
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/HttpService";
	}

	/** Waits (without running the main looper) until no thread of that class, a task's worker, is alive. */
	protected static void threadsEnd(String threadClass) throws InterruptedException
	{
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20))
			if (Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().equals(threadClass)))
				return;
		fail(threadClass + " still runs");
	}
}
