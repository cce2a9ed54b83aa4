/*
 * Exercises Login: empty fields are refused locally with a toast, and a wrong password shows the
 * server's message and leaves the user signed out. The right password stores the operator's
 * details, sets the JPush alias, fills the local reference tables and reveals the tab content. It
 * also checks that Splash for a signed-in user, and Login brought to the front, finish during
 * create while still completing Activity.onCreate.
 */
package com.bralavio.sanwang;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bralavio.sanwang.activity.home.Main_TabHost;
import com.bralavio.sanwang.activity.login.Login;
import com.bralavio.sanwang.activity.login.Splash;
import com.bralavio.sanwang.application.CatvApplication;
import com.bralavio.sanwang.itemData.Users;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Sign-in (nb01) from the launcher. */
public class SignInTest extends AppTest
{
	@Test
	public void emptyNameOrPasswordIsRefusedByValidator()
	{
		// The name is left empty and only the password is set, so the first check is for the name.
		Login login = login();
		((TextView) login.findViewById(R.id.password)).setText("123456");
		click(login, "登录");
		assertEquals("请输入用户名", toast());
		((TextView) login.findViewById(R.id.userName)).setText("1001");
		((TextView) login.findViewById(R.id.password)).setText("");
		click(login, "登录");
		assertEquals("请输入密码", toast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void wrongPasswordShowsTheServersDesc()
	{
		final Login login = login();
		((TextView) login.findViewById(R.id.userName)).setText("1001");
		((TextView) login.findViewById(R.id.password)).setText("bad");
		click(login, "登录");
		waitFor("the refusal", new Callable<Boolean>()
		{
			public Boolean call()
			{
				// Permission toasts can show first, so the wait skips them and ends on the first
				// toast that is something else.
				return toast() != null && !toast().equals("权限请求失败") && !toast().equals("权限请求成功");
			}
		});
		// The server's refusal text is expected to mention 密码.
		assertTrue(toast(), toast().contains("密码"));
		assertFalse(Users.getLoginState(login));
		assertFalse(login.isFinishing());
	}

	@Test
	public void rightPasswordStoresOperatorLoadsTablesAndOpensTheTabs()
	{
		final Main_TabHost home = signIn("1001", "123456");
		assertTrue(Users.getLoginState(home));
		assertEquals("张三", Users.getOperName(home));
		assertEquals("D01", Users.getDeptID(home));
		assertTrue(JPushInterface.alias.startsWith("1001"));
		waitFor("reference tables", new Callable<Boolean>()
		{
			public Boolean call()
			{
				// The tables are queried with the stored city code, superbilltype "1" and the
				// first grid code; both must return rows.
				DataCollection city = new DataCollection();
				city.add(new Data("CityCode", Users.getCityCode(home)));
				city.add(new Data("superbilltype", "1"));
				city.add(new Data("supercode", Users.getOneGrid(home)));
				return !CatvApplication.DB.executeTable("spBillTypeInfoList", city).isEmpty()
						&& !CatvApplication.DB.executeTable("spGridInfoList", city).isEmpty();
			}
		});
		// After sign-in the splash overlay is hidden and the tab content is shown.
		assertEquals(View.GONE, home.findViewById(R.id.splash_screen).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.content_layout).getVisibility());

		// screens that close as they open (Splash for a signed-in user, Login brought to the front) still
		// run Activity.onCreate, which the system checks after onCreate as Robolectric does not
		assertClosedCreated(Robolectric.buildActivity(Splash.class).create().get());
		Intent again = new Intent(home, Login.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		assertClosedCreated(Robolectric.buildActivity(Login.class, again).create().get());
	}

	private static void assertClosedCreated(Activity screen)
	{
		assertTrue(screen.isFinishing());
		// Activity sets mCalled when its base onCreate runs, so true shows the screen called
		// super.onCreate before it closed.
		assertTrue((Boolean) ReflectionHelpers.getField(screen, "mCalled"));
	}
}
