package com.bralavio.sanwang;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bralavio.sanwang.activity.home.Main_TabHost;
import com.bralavio.sanwang.activity.home.Main_TabHost_News;
import com.bralavio.sanwang.activity.home.Main_TabHost_NoWorkList;
import com.bralavio.sanwang.activity.news.NewsInfo;
import com.bralavio.sanwang.application.CatvApplication;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static com.bralavio.sanwang.OrderListTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The messages tab (nb07, acknowledged by nb08) and a message's screen (NewsInfo). */
public class MessagesTest extends AppTest
{
	@Test
	public void messagesAreListedStoredAcknowledgedReadAndDeleted() throws Exception
	{
		Main_TabHost home = signIn("1001", "123456");
		waitRows((RecyclerView) fragment(home, Main_TabHost_NoWorkList.class).getView().findViewById(R.id.recyclerView), 10);
		home.findViewById(R.id.news_layout).performClick();
		idle();
		RecyclerView list = (RecyclerView) fragment(home, Main_TabHost_News.class).getView().findViewById(R.id.recyclerView);
		waitRows(list, 3);
		View second = rows(home, list).get(1);
		assertEquals("2", text(second, R.id.seqno));
		assertEquals("调度中心", text(second, R.id.createoper));
		assertEquals("工单SN0002已被追单", text(second, R.id.message));
		assertEquals(3, stored().size());
		waitFor("acknowledgement", new Callable<Boolean>()
		{
			public Boolean call()
			{
				return CatvApplication.DB.executeTable("spDataCheckList", new DataCollection()).isEmpty();
			}
		});
		for (DataCollection m : ask(server.getUrl(), "1001", "nb07"))
			assertEquals("1", m.get("messstatus").getStringValue());

		// a message naming an order offers to drop that order from the local list
		rows(home, list).get(1).performClick();
		NewsInfo info = next(home, NewsInfo.class);
		View alert = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(byText(alert, "工单编号:SN0002已经被追单,是否删除？") != null);
		assertEquals("1", status("2"));
		dialogClick("删除");
		assertEquals("工单已删除成功！", toast());
		assertTrue(info.isFinishing());
		assertEquals(2, list.getAdapter().getItemCount());
		DataCollection bill = new DataCollection();
		bill.add(new Data("billno", "SN0002"));
		assertTrue(CatvApplication.DB.executeTable("spBillInfo", bill).isEmpty());

		// one without an order opens without asking and is deleted with 删除消息
		rows(home, list).get(0).performClick();
		info = next(home, NewsInfo.class);
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		click(info, "删除消息");
		dialogClick("确定");
		assertEquals("消息已删除", toast());
		assertEquals(1, list.getAdapter().getItemCount());
		assertEquals("3", text(rows(home, list).get(0), R.id.seqno));
		assertEquals(2, stored().size());
		assertEquals("", status("1"));
	}

	static DataTable stored()
	{
		DataCollection dc = new DataCollection();
		dc.add(new Data("OperID", "1001"));
		return CatvApplication.DB.executeTable("spMessageList", dc);
	}

	/** The stored message's messstatus, "" when it is not stored. */
	static String status(String seqno)
	{
		for (DataCollection m : stored())
			if (seqno.equals(m.get("seqno").getStringValue()))
				return m.get("messstatus").getStringValue();
		return "";
	}
}
