/*
 * Signs in, then opens every activity declared in the manifest with the same taken-order row as
 * its "com.raldato.params" extra. Each activity must reach RESUMED with every @BindView field of
 * the app's own classes filled in. In fragment activities, each bottom tab that exists is clicked,
 * and the fragments then attached are checked the same way. Failures are collected together with
 * their stack traces instead of being thrown, so a single run lists every broken screen.
 */
package com.bralavio.sanwang;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.raldato.annotation.BindView;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Every screen of the manifest opens with its layout (the lists' item layouts bind in the job tests). */
public class ScreensTest extends AppTest
{
	@Test
	public void everyDeclaredScreenOpensWithItsLayoutBound() throws Exception
	{
		signIn("1001", "123456");
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		ActivityInfo[] screens = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES).activities;
		// Guards against an empty or short activity list, which would let the loop pass without
		// testing anything.
		assertTrue(screens.length > 40);
		List<String> failures = new ArrayList<String>();
		for (ActivityInfo screen : screens)
		{
			try
			{
				Intent intent = new Intent().setClassName(pkg, screen.name).putExtra("com.raldato.params", orderRow());
				@SuppressWarnings("unchecked")
				ActivityController<? extends Activity> controller = Robolectric
						.buildActivity((Class<? extends Activity>) Class.forName(screen.name), intent).setup();
				Activity activity = controller.get();
				idle();
				assertEquals(screen.name, Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity));
				assertBound(activity);
				// Any of the four tab ids that a screen has is clicked, so fragments shown only
				// after a tab switch are bound-checked too.
				if (activity instanceof FragmentActivity)
					for (int tab : new int[] { R.id.nowork_layout, R.id.submit_layout, R.id.news_layout, R.id.my_layout })
						if (activity.findViewById(tab) != null)
						{
							activity.findViewById(tab).performClick();
							idle();
							for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments())
								assertBound(fragment);
						}
				// Each screen is torn down before the next one opens, so they don't pile up in the
				// lifecycle monitor.
				controller.pause().stop().destroy();
			}
			catch (Throwable e)
			{
				StringWriter trace = new StringWriter();
				e.printStackTrace(new PrintWriter(trace));
				failures.add(screen.name + ": " + trace);
			}
		}
		// The failure list is the assertion message, so every screen name and trace appears in one
		// report.
		assertTrue(failures.toString(), failures.isEmpty());
	}

	/** The columns of a taken order row (SN0101) as the lists hand them to the detail screens. */
	private DataCollection orderRow()
	{
		DataCollection row = new DataCollection();
		String[][] columns = { { "billNo", "SN0101" }, { "billtype", "25" }, { "userCardID", "8532000005" },
				{ "custName", "客户五" }, { "bussdesc", "有线电视维修" }, { "acceptTime", "2024-05-05 09:00:00" },
				{ "detailAddr", "市南区" }, { "mobil", "13800000005" }, { "iscombill", "0" }, { "state", "1" },
				{ "billed", "1" }, { "url", server.getUrl() + "/QingDaoSanWang.apk" } };
		for (String[] column : columns)
			row.add(new Data(column[0], column[1]));
		// The number column holds a String array rather than a single string.
		row.add(new Data("number", new String[] { "13800000005" }));
		return row;
	}

	private static void assertBound(Object screen) throws Exception
	{
		// Walks from the concrete class up through its superclasses and stops at the first class
		// in a com.raldato or android package, so only the app's own fields are checked.
		for (Class<?> c = screen.getClass(); !c.getName().startsWith("com.raldato") && !c.getName().startsWith("android"); c = c.getSuperclass())
			for (Field field : c.getDeclaredFields())
				if (field.getAnnotation(BindView.class) != null)
				{
					// setAccessible is needed to read private bound fields.
					field.setAccessible(true);
					assertTrue(c.getSimpleName() + "." + field.getName() + " not bound", field.get(screen) != null);
				}
	}
}
