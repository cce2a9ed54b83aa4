/*
 * Drives the messages tab and the push-message listeners through a signed-in home screen, checking
 * list rows against the server's replies and against the local message table, which stored() reads
 * as seqno:messstatus pairs. The first test follows messages from listing through acknowledgement,
 * reading and deletion, both for a message that names an order and for one that does not. The
 * second empties the server's messages and then stops the server, so both the empty reply and the
 * failed one must end the loading view and the pull refresh. The third pushes one message to three
 * listeners and expects the thrown failure to reach the caller while the other listeners are still
 * served.
 */
package com.bralavio.sanwang;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bralavio.sanwang.activity.home.Main_TabHost;
import com.bralavio.sanwang.activity.home.Main_TabHost_News;
import com.bralavio.sanwang.activity.news.NewsInfo;
import com.bralavio.sanwang.application.CatvApplication;
import com.bralavio.sanwang.itemData.UsersListener;
import com.bralavio.sanwang.listener.MessageListeners;
import com.bralavio.sanwang.listener.MessageType;
import com.bralavio.sanwang.listener.OnMessageListener;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.bralavio.sanwang.OrderListTest.*;
import static org.junit.Assert.*;

/** The messages tab (nb07, acknowledged by nb08) and a message's screen (NewsInfo). */
public class MessagesTest extends AppTest
{
	@Test
	public void messagesAreListedStoredAcknowledgedReadAndDeleted() throws Exception
	{
		// The messages tab is opened only once the home list holds its ten rows, so the switch
		// happens on a loaded home screen.
		Main_TabHost home = signIn("1001", "123456");
		waitRows((RecyclerView) home.findViewById(R.id.recyclerView), 10);
		home.findViewById(R.id.news_layout).performClick();
		RecyclerView list = (RecyclerView) fragment(home, Main_TabHost_News.class).getView().findViewById(R.id.recyclerView);
		waitRows(list, 3);
		View second = rows(home, list).get(1);
		// The list's order is not the table's: row 1 is seqno 2, which stored() lists first.
		assertEquals("2", text(second, R.id.seqno));
		assertEquals("调度中心", text(second, R.id.createoper));
		assertEquals("工单SN0002已被追单", text(second, R.id.message));
		// Messages 2 and 1 are unread (0) and message 3 is read (1), in the table's row order.
		assertEquals("[2:0, 1:0, 3:1]", stored());
		// The acknowledgement counts as sent once the pending check table is empty; only then can
		// the server be asked for each message's status.
		waitFor("acknowledgement", new Callable<Boolean>()
		{
			public Boolean call()
			{
				return CatvApplication.DB.executeTable("spDataCheckList", new DataCollection()).isEmpty();
			}
		});
		// The server must now report messstatus 1 for every message of operator 1001.
		for (DataCollection m : ask(server.getUrl(), "1001", "nb07"))
			assertEquals("1", m.get("messstatus").getStringValue());

		// a message naming an order offers to drop that order from the local list
		rows(home, list).get(1).performClick();
		// Message 2 names order SN0002, so opening it asks at once whether to delete that order.
		NewsInfo info = next(home, NewsInfo.class);
		assertEquals("工单SN0002已被追单", text(info.getWindow().getDecorView(), R.id.message));
		assertNotNull(byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "工单编号:SN0002已经被追单,是否删除？"));
		// Opening the message marks it read locally: 2:0 becomes 2:1.
		assertEquals("[2:1, 1:0, 3:1]", stored());
		dialogClick("取消");
		// 取消 leaves the message screen open and the order in the local list.
		assertFalse(info.isFinishing());
		assertTrue(OrderListTest.stored("spBillInfoList").contains("SN0002"));
		// The screen is closed by hand and the row tapped again so the delete question is asked a
		// second time.
		info.finish();
		rows(home, list).get(1).performClick();
		info = next(home, NewsInfo.class);
		dialogClick("删除");
		assertEquals("工单已删除成功！", toast());
		assertTrue(info.isFinishing());
		// The list loses a row (3 to 2) and the order leaves spBillInfoList, while the last check
		// shows message 2 itself stays in the local table.
		assertEquals(2, list.getAdapter().getItemCount());
		assertFalse(OrderListTest.stored("spBillInfoList").contains("SN0002"));

		// one without an order opens without asking and is deleted with 删除消息
		rows(home, list).get(0).performClick();
		info = next(home, NewsInfo.class);
		// isShowing is checked rather than null, since an earlier dialog can still be the latest
		// one when none opens.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		click(info, "删除消息");
		dialogClick("确定");
		assertEquals("消息已删除", toast());
		// With seqno 1 deleted, the first row is now seqno 3 and only 2 and 3 remain stored.
		assertEquals("3", text(rows(home, list).get(0), R.id.seqno));
		assertEquals("[2:1, 3:1]", stored());
	}

	@Test
	public void anEmptyOrFailedFetchEndsTheLoadingAndThePull() throws Exception
	{
		((List<?>) field(server, "messages")).clear();
		// The server's message list has just been cleared through reflection, so the first fetch
		// for 1002 returns nothing.
		Main_TabHost home = signIn("1002", "123456");
		home.findViewById(R.id.news_layout).performClick();
		View tab = fragment(home, Main_TabHost_News.class).getView();
		View list = tab.findViewById(R.id.recyclerView);
		// A hidden loading view marks the empty reply as handled.
		waitFor("the empty reply", () -> tab.findViewById(R.id.loadingView).getVisibility() == View.GONE);
		drag(home, tab, 400);
		// A positive translation shows the refresh has started; returning to 0 shows it has ended.
		assertTrue(list.getTranslationY() > 0);
		waitFor("the empty refresh to end", () -> list.getTranslationY() == 0);
		// With the server stopped, the next refresh fails, and it must still end with the loading
		// view hidden.
		server.stop();
		drag(home, tab, 400);
		waitFor("the failed refresh to end", () -> list.getTranslationY() == 0);
		assertEquals(View.GONE, tab.findViewById(R.id.loadingView).getVisibility());
	}

	/** The stored messages as seqno:messstatus. */
	static String stored()
	{
		// The query always names operator 1001, whichever operator the test signed in as.
		DataCollection dc = new DataCollection();
		dc.add(new Data("OperID", "1001"));
		List<String> list = new ArrayList<String>();
		for (DataCollection m : CatvApplication.DB.executeTable("spMessageList", dc))
			list.add(m.get("seqno").getStringValue() + ":" + m.get("messstatus").getStringValue());
		return list.toString();
	}

	@Test
	public void everyListenerGetsAPushedMessageAndAFailureReachesTheSender() throws Exception
	{
		// got collects the seqno each time the recording listener is called.
		final List<String> got = new ArrayList<String>();
		OnMessageListener once = new OnMessageListener()
		{
			public boolean receive(MessageType type, DataCollection data)
			{
				// This listener removes itself during dispatch, which the final check proves.
				MessageListeners.removeListener(this);
				return true;
			}
		};
		MessageListeners.addListener(once);
		// The throwing listener sits between the other two, so the recorder after it gets seqno 7
		// only if dispatch goes on past the failure.
		MessageListeners.addListener((type, data) -> { throw new IllegalStateException("bad message"); });
		MessageListeners.addListener((type, data) -> got.add(data.get("seqno").getStringValue()));
		DataCollection message = new DataCollection();
		message.add(new Data("seqno", "7"));
		try
		{
			UsersListener.onReceiveNotification(MessageType.SYSTEM, message);
			// Reaching this line means the listener's exception never came back to the sender.
			fail("the failure was dropped");
		}
		catch (IllegalStateException e)
		{
			assertEquals("bad message", e.getMessage());
		}
		finally
		{
			// MessageListeners is used through static methods, so its listeners are cleared here
			// whatever happens, keeping them from reaching later tests.
			MessageListeners.clearListener();
		}
		// Exactly one delivery to the recorder: seqno 7 once.
		assertEquals("[7]", got.toString());
		assertFalse(MessageListeners.hasListener(once));
	}
}
