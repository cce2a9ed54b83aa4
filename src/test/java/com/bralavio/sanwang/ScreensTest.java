package com.bralavio.sanwang;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.bralavio.sanwang.activity.workinfo.WorkYouXian_CeLiangZhiBiao;
import com.bralavio.sanwang.adapter.ICCardListAdapter;
import com.bralavio.sanwang.adapter.MyCallTelPhoneListAdapter;
import com.bralavio.sanwang.adapter.NewsListAdapter;
import com.bralavio.sanwang.adapter.TelephoneCallAdapter;
import com.bralavio.sanwang.adapter.WorkBillCallListAdapter;
import com.bralavio.sanwang.adapter.WorkFanDanLiShiListAdapter;
import com.bralavio.sanwang.adapter.WorkListAdapter;
import com.bralavio.sanwang.adapter.WorkListCallListAdapter;
import com.bralavio.sanwang.adapter.WorkListSelectAdapter;
import com.bralavio.sanwang.adapter.WorkShebeiAdpter;
import android.support.v4.app.FragmentActivity;

import com.raldato.annotation.BindView;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Issue 4: every screen of the manifest opens with its layout; the lists' item layouts bind. */
public class ScreensTest extends AppTest
{
	@Test
	public void everyDeclaredScreenOpensWithItsLayoutBound() throws Exception
	{
		signIn("1001", "123456");
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		ActivityInfo[] screens = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES).activities;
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
				if (activity instanceof FragmentActivity)
					for (int tab : new int[] { R.id.nowork_layout, R.id.submit_layout, R.id.news_layout, R.id.my_layout })
						if (activity.findViewById(tab) != null)
						{
							activity.findViewById(tab).performClick();
							idle();
							for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments())
								assertBound(fragment);
						}
				controller.pause().stop().destroy();
			}
			catch (Throwable e)
			{
				StringWriter trace = new StringWriter();
				e.printStackTrace(new PrintWriter(trace));
				failures.add(screen.name + ": " + trace);
			}
		}
		assertTrue(failures.toString(), failures.isEmpty());
	}

	@Test
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void everyListItemLayoutBindsInItsAdapter()
	{
		WorkYouXian_CeLiangZhiBiao host = Robolectric.buildActivity(WorkYouXian_CeLiangZhiBiao.class).setup().get();
		FragmentActivity fragmentHost = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		com.raldato.base.activity.Fragment fragment = new com.raldato.base.activity.Fragment();
		fragmentHost.getSupportFragmentManager().beginTransaction().add(fragment, "list").commitNow();

		DataTable table = new DataTable();
		DataCollection row = new DataCollection();
		String[][] columns = { { "billNo", "SN0101" }, { "billtype", "25" }, { "bussdesc", "有线电视维修" },
				{ "accepttime", "2024-05-05 09:00:00" }, { "custname", "客户五" }, { "detailaddr", "市南区" },
				{ "iscombill", "0" }, { "restype", "0" }, { "restypestr", "已接通" },
				{ "znkh", "8532100001" }, { "znklx", "标清卡" }, { "znkzt", "已用" }, { "zfk", "主卡" },
				{ "number", "13800000005" }, { "date", "1714870800000" }, { "geocoded_location", "青岛" },
				{ "duration", "35" }, { "type", "2" },
				{ "createoper", "调度中心" }, { "createtime", "2024-05-06 08:00:00" }, { "message", "请今天下午前完成维修" },
				{ "seqno", "1" }, { "messstatus", "0" },
				{ "callphone", "13800000006" }, { "calllength", "35" }, { "calltime", "2024-05-05 09:30:00" },
				{ "result", "1" }, { "faildesc", "" },
				{ "booktime", "2024-05-08 14:00" }, { "bookoper", "1001" }, { "opertime", "2024-05-07 08:30:00" },
				{ "rebookmemo", "客户不在家" } };
		for (String[] column : columns)
			row.add(new Data(column[0], column[1]));
		table.add(row);

		ICCardListAdapter cards = new ICCardListAdapter(host);
		cards.setData(table);
		assertBinds(host, cards, "8532100001");
		assertBinds(host, new MyCallTelPhoneListAdapter(host, table), "35秒");
		NewsListAdapter news = new NewsListAdapter(fragment);
		news.setData(table);
		assertBinds(host, news, "请今天下午前完成维修");
		assertBinds(host, new TelephoneCallAdapter(host, new Object[] { "13800000007" }, "SN0101"), "13800000007");
		WorkBillCallListAdapter calls = new WorkBillCallListAdapter(host, 1);
		calls.setData(table);
		assertBinds(host, calls, "通话时长：35秒");
		assertBinds(host, new WorkFanDanLiShiListAdapter(host, table), "客户不在家");
		WorkListAdapter orders = new WorkListAdapter(fragment, 0);
		orders.setData(table);
		assertBinds(host, orders, "SN0101");
		WorkListCallListAdapter callOrders = new WorkListCallListAdapter(host, 1);
		callOrders.setData(table);
		assertBinds(host, callOrders, "已接通");
		WorkListSelectAdapter selectOrders = new WorkListSelectAdapter(host, 1);
		selectOrders.setData(table);
		assertBinds(host, selectOrders, "客户五");

		HashMap<String, Object> card = new HashMap<String, Object>();
		String[] deviceColumns = { "flag", "4", "corp", "华为", "mac", "", "no", "8532100001", "phyno", "", "prop", "标清",
				"type", "标清卡", "userCardID", "8532000005", "zt", "已用", "BillNo", "SN0101" };
		for (int i = 0; i < deviceColumns.length; i += 2)
			card.put(deviceColumns[i], deviceColumns[i + 1]);
		ArrayList<HashMap<String, Object>> devices = new ArrayList<HashMap<String, Object>>();
		devices.add(card);
		View item = new WorkShebeiAdpter(host, devices).getView(0, null, new ListView(host));
		assertNotNull(byText(item, "智能卡"));
		assertNotNull(byText(item, "CA授权"));
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void assertBinds(Activity host, RecyclerView.Adapter adapter, String shown)
	{
		RecyclerView parent = new RecyclerView(host);
		parent.setLayoutManager(new LinearLayoutManager(host));
		RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(0));
		adapter.bindViewHolder(holder, 0);
		assertNotNull(adapter.getClass().getSimpleName() + " shows no \"" + shown + "\"", byText(holder.itemView, shown));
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
		row.add(new Data("number", new String[] { "13800000005" }));
		return row;
	}

	private static void assertBound(Object screen) throws Exception
	{
		for (Class<?> c = screen.getClass(); !c.getName().startsWith("com.raldato") && !c.getName().startsWith("android"); c = c.getSuperclass())
			for (Field field : c.getDeclaredFields())
				if (field.getAnnotation(BindView.class) != null)
				{
					field.setAccessible(true);
					assertTrue(c.getSimpleName() + "." + field.getName() + " not bound", field.get(screen) != null);
				}
	}
}
