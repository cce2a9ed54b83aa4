/*
 * Covers the customer signature and the upload tasks. The first test opens the pad from the
 * broadband installation form. Backing out of an empty or cleared pad only shows 客户签名不能为空！ and
 * uploads nothing. A signed pad whose album path is blocked by a plain file gives a toast and
 * stays open. After the file is removed, confirming uploads one JPEG for the order. The other two
 * tests point the tasks at a local HTTP server that answers 500, set through the
 * sanwang.server.url system property, and check that each task reports 500 through onFail and that
 * its TaskThread ends.
 */
package com.bralavio.sanwang;

import android.app.Activity;
import android.os.Environment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bralavio.sanwang.activity.my.Signature;
import com.bralavio.sanwang.activity.workinfo.WorkYouXian_KuanDai;
import com.bralavio.sanwang.activity.workinfo.WorkYouXian_KuanDai_ZhuangJi_HuiDan;
import com.bralavio.sanwang.action.ActionType;
import com.bralavio.sanwang.itemData.Users;
import com.bralavio.sanwang.utils.AsyncTaskDataFilesServer;
import com.bralavio.sanwang.utils.AsyncTaskDataServer;
import com.bralavio.sanwang.utils.AsyncTaskImageUpload;
import com.bralavio.sanwang.utils.AsyncTaskUpload;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The customer's signature (ss01) from a reply form's 签名 button. */
public class SignatureTest extends AppTest
{
	@Test
	public void unsignedOrClearedPadOnlySaysSoAndASignatureIsUploadedForTheOrder() throws Exception
	{
		Activity form = ReplyTest.openForm(signIn("1001", "123456"), "SN0102", WorkYouXian_KuanDai.class,
				WorkYouXian_KuanDai_ZhuangJi_HuiDan.class);
		// This is the server's own list, so later uploads show up in it without being read again.
		List<File> kept = (List<File>) field(order(server, "SN0102"), "signatures");
		click(form, "签名");
		Signature pad = next(form, Signature.class);
		pad.onBackPressed();
		assertNotNull(byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "客户签名不能为空！"));
		assertTrue(pad.isFinishing());
		assertTrue(kept.isEmpty());

		// signed, then cleared with the pad's 清除 button (the title bar has its own)
		click(form, "签名");
		pad = next(form, Signature.class);
		sign(pad.findViewById(R.id.signature_pad));
		// The pad's own 清除 button is used; clearing must count as unsigned, just like never
		// signing.
		pad.findViewById(R.id.btnClear).performClick();
		pad.onBackPressed();
		assertNotNull(byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "客户签名不能为空！"));
		assertTrue(pad.isFinishing());
		assertTrue(kept.isEmpty());

		click(form, "签名");
		pad = next(form, Signature.class);
		sign(pad.findViewById(R.id.signature_pad));
		// a picture that can't be written (a file holds the album's name) is not submitted
		File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SignaturePad");
		album.getParentFile().mkdirs();
		// A plain file at the album's path keeps the directory from being created, so saving the
		// picture fails.
		assertTrue(album.createNewFile());
		pad.onBackPressed();
		assertEquals("签名未能保存到图片库", toast());
		assertFalse(pad.isFinishing());
		// With the file gone the album can be created, so the second back press saves the
		// signature and asks for confirmation.
		album.delete();
		pad.onBackPressed();
		dialogClick("确定");
		ReplyTest.waitFinished(pad);
		// Users.SIGNED is set once the signature has been accepted.
		assertTrue(Users.SIGNED);
		assertEquals(1, kept.size());
		byte[] jpeg = Files.readAllBytes(kept.get(0).toPath());
		// 0xFF 0xD8 is the JPEG start-of-image marker, so the stored upload is a JPEG.
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		// Only the pad closes; the reply form stays open for submission.
		assertFalse(form.isFinishing());
	}

	@Test
	public void anUploadSendsEveryFileAndAnHttpErrorReachesOnFail() throws Exception
	{
		List<String> requests = Collections.synchronizedList(new ArrayList<String>());
		HttpServer failing = answering(500, requests);
		System.setProperty("sanwang.server.url", url(failing));
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		File[] files = {new File(dir, "a.jpg"), new File(dir, "b.jpg")};
		// Each file holds its own name as its content, so the two parts of the request can be told
		// apart.
		for (File f : files)
			Files.write(f.toPath(), f.getName().getBytes());
		final List<Integer> fails = Collections.synchronizedList(new ArrayList<Integer>());
		new AsyncTaskUpload(RuntimeEnvironment.getApplication(), files, new DataCollection(), ActionType.es用户签名pda回传)
		{
			public void onSuccess(DataTable table)
			{
			}

			public void onFail(int code, String message)
			{
				fails.add(code);
			}
		}.execute();
		waitFor("the failure", () -> !fails.isEmpty());
		// Exactly one failure with code 500 is expected, so onFail fires once per upload, not once
		// per file.
		assertEquals(Arrays.asList(500), fails);
		// Both file names appear in the first recorded request, so one multipart body carried
		// every file.
		assertTrue(requests.get(0).contains("filename=\"a.jpg\"") && requests.get(0).contains("filename=\"b.jpg\""));
		// threadsEnd checks that the task's worker thread has finished after the failure.
		threadsEnd(AsyncTaskUpload.class.getName() + "$TaskThread");
		failing.stop(0);
	}

	@Test
	public void theJsonUploadsReportAnHttpErrorOrNoNetworkAsFailuresAndEndTheirThreads() throws Exception
	{
		HttpServer failing = answering(500, new ArrayList<String>());
		System.setProperty("sanwang.server.url", url(failing));
		Context app = RuntimeEnvironment.getApplication();
		File[] files = {new File(app.getCacheDir(), "a.jpg"), new File(app.getCacheDir(), "b.jpg")};
		for (File f : files)
			Files.write(f.toPath(), f.getName().getBytes());
		final List<String> images = Collections.synchronizedList(new ArrayList<String>()), data = Collections.synchronizedList(new ArrayList<String>());
		// The image upload is kept in a variable so the same task can run again below with no
		// network.
		AsyncTaskImageUpload upload = new AsyncTaskImageUpload(app, files, new DataCollection(), ActionType.es用户签名pda回传)
		{
			public void onSuccess(DataTable table)
			{
				images.add("success");
			}

			public void onFail(int code, String message)
			{
				images.add("fail " + code);
			}

			public void complete(DataTable table)
			{
				images.add("complete");
			}
		}.execute();
		new AsyncTaskDataServer(app, new DataTable(), new DataCollection(), ActionType.es用户签名pda回传)
		{
			public void onSuccess(DataTable table)
			{
				data.add("success");
			}

			public void onFail(int code, String message)
			{
				data.add("fail " + code);
			}
		}.execute();
		new AsyncTaskDataFilesServer(app, files, new DataTable(), new DataCollection(), ActionType.es用户签名pda回传)
		{
			public void onSuccess(DataTable table)
			{
				data.add("success");
			}

			public void onFail(int code, String message)
			{
				data.add("fail " + code);
			}
		}.execute();
		waitFor("the answers", () -> images.contains("complete") && data.size() == 2);
		// The image upload reports two 500 failures and then calls complete, in that order.
		assertEquals(Arrays.asList("fail 500", "fail 500", "complete"), images);
		// The data task and the data-with-files task each report one 500 failure.
		assertEquals(Arrays.asList("fail 500", "fail 500"), data);
		for (Class<?> task : new Class<?>[]{AsyncTaskImageUpload.class, AsyncTaskDataServer.class, AsyncTaskDataFilesServer.class})
			threadsEnd(task.getName() + "$TaskThread");
		failing.stop(0);

		images.clear();
		// With no active network info set, the second run of the image upload must not reach the
		// server at all.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		upload.execute();
		idle();
		// The second run reports a single "fail 500" and does not call complete.
		assertEquals(Arrays.asList("fail 500"), images);
	}

	/** A stroke across the pad. */
	private static void sign(View pad)
	{
		// One down time is shared by all events, and event times are 20 ms apart: the first point
		// is DOWN, the last UP, and the points between are MOVE.
		long t = SystemClock.uptimeMillis();
		float[][] points = {{40, 60}, {90, 100}, {140, 70}, {190, 110}};
		for (int i = 0; i < points.length; i++)
		{
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + 20 * i, action, points[i][0], points[i][1], 0);
			pad.dispatchTouchEvent(e);
			// Events from obtain() are recycled once dispatched.
			e.recycle();
		}
		// Lets the pad handle the stroke before the caller presses clear or back.
		ReplyTest.idle();
	}
}
