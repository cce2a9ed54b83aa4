package com.bralavio.sanwang;

import android.app.Activity;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bralavio.sanwang.activity.my.Signature;
import com.bralavio.sanwang.activity.workinfo.WorkYouXian_KuanDai;
import com.bralavio.sanwang.activity.workinfo.WorkYouXian_KuanDai_ZhuangJi_HuiDan;
import com.bralavio.sanwang.itemData.Users;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.*;

/** The customer's signature (ss01) from a reply form's 签名 button. */
public class SignatureTest extends AppTest
{
	@Test
	public void unsignedOrClearedPadOnlySaysSoAndASignatureIsUploadedForTheOrder() throws Exception
	{
		Activity form = ReplyTest.openForm(signIn("1001", "123456"), "SN0102", WorkYouXian_KuanDai.class,
				WorkYouXian_KuanDai_ZhuangJi_HuiDan.class);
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
		assertTrue(album.createNewFile());
		pad.onBackPressed();
		assertEquals("签名未能保存到图片库", toast());
		assertFalse(pad.isFinishing());
		album.delete();
		pad.onBackPressed();
		dialogClick("确定");
		ReplyTest.waitFinished(pad);
		assertTrue(Users.SIGNED);
		assertEquals(1, kept.size());
		byte[] jpeg = Files.readAllBytes(kept.get(0).toPath());
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		assertFalse(form.isFinishing());
	}

	/** A stroke across the pad. */
	private static void sign(View pad)
	{
		long t = SystemClock.uptimeMillis();
		float[][] points = {{40, 60}, {90, 100}, {140, 70}, {190, 110}};
		for (int i = 0; i < points.length; i++)
		{
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + 20 * i, action, points[i][0], points[i][1], 0);
			pad.dispatchTouchEvent(e);
			e.recycle();
		}
		ReplyTest.idle();
	}
}
