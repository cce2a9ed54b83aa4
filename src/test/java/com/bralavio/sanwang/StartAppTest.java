/*
 * Resolves the manifest's launch intent, checks that the application is a CatvApplication, and
 * starts the launcher. For a signed-out user the launcher finishes at once and opens the Page
 * guide. The guide's visible views with an id or text are printed, the start step leads to Login,
 * and the Login screen is printed as well. A second launch must go straight to Login, which shows
 * the guide is shown only once.
 */
package com.bralavio.sanwang;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bralavio.sanwang.activity.login.Login;
import com.bralavio.sanwang.activity.my.Page;
import com.bralavio.sanwang.application.CatvApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The start command (README): opens the launcher screen of the manifest under its application
 * class, against the server replacement, and prints what the screen shows: the guide, then Login
 * after its 开始.
 */
public class StartAppTest extends AppTest
{
	@Test
	public void launcherSendsSignedOutUserThroughGuideToLogin() throws Exception
	{
		assertTrue(RuntimeEnvironment.getApplication() instanceof CatvApplication);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertNotNull(launch);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity home = Robolectric.buildActivity(launcher, launch).setup().get();
		// The launcher screen closes as soon as it has routed the user onward.
		assertTrue(home.isFinishing());

		Page page = next(home, Page.class);
		System.out.println("Screen " + page.getClass().getName() + " (server " + server.getUrl() + "):");
		print(page.getWindow().getDecorView(), "  ");
		Login login = next(start(page), Login.class);
		// After start, the third radio button of the guide is the checked one.
		assertTrue(((RadioButton) page.findViewById(R.id.check3)).isChecked());
		System.out.println("after 开始, screen " + login.getClass().getName() + ":");
		print(login.getWindow().getDecorView(), "  ");
		assertNotNull(byText(login.getWindow().getDecorView(), "登录"));
		assertEquals(View.VISIBLE, login.findViewById(R.id.userName).getVisibility());
		// The guide has run: a second start goes to Login directly.
		next(Robolectric.buildActivity(launcher, launch).setup().get(), Login.class);
	}

	private static void print(View view, String indent)
	{
		// A hidden view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Views without an id (id of zero or less) print no resource name; a view with neither id
		// nor text is not printed, but its children still are.
		String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
		if (!id.isEmpty() || !text.isEmpty())
			System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + (text.isEmpty() ? "" : " \"" + text + "\""));
		// Each level of nesting adds two spaces to the indent, so the printout follows the shape
		// of the view tree.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
