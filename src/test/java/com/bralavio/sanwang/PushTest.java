/*
 * Signs in operator 1001, checks that the JPush alias and tags join the operator number with the
 * device number, then drives the push service that sign-in started against a local RabbitMQ direct
 * exchange. The exchange routes by operator number to one durable queue per operator. Three
 * GBK-encoded, "&&"-separated messages are published, and the test expects exactly one
 * notification, carrying the SN0001 text, plus one started player for the newbill sound. The
 * message for 1002 must stay on 1002's queue. The service and the connection are closed in
 * finally, so a failed assertion leaves no consumer or socket behind.
 */
package com.bralavio.sanwang;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import com.bralavio.sanwang.activity.home.Main_TabHost;
import com.bralavio.sanwang.itemData.Users;
import com.rabbitmq.client.BuiltinExchangeType;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.selvator.espushnotification.service.PushMessageService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Push of new-order notices: the RabbitMQ broker on this machine → push service → Main_TabHost. */
public class PushTest extends AppTest
{
	@Test
	public void newOrderPushedForTheSignedInOperatorIsNotifiedWithSound() throws Exception
	{
		// The broker must be running (.ci/run starts it); a refused connection fails the test.
		ConnectionFactory factory = new ConnectionFactory();
		factory.setHost("127.0.0.1");
		Connection connection = factory.newConnection();
		final Channel channel = connection.createChannel();
		// Direct and durable: a message reaches only the queue bound with exactly its routing key,
		// which here is the operator number.
		channel.exchangeDeclare("sanwang.push", BuiltinExchangeType.DIRECT, true);
		for (String tag : new String[] { "1001", "1002" })
		{
			// Durable, not exclusive and not auto-deleted, so the queue outlives this connection
			// and can be counted and purged on the next run.
			channel.queueDeclare("sanwang.push." + tag, true, false, false, null);
			channel.queueBind("sanwang.push." + tag, "sanwang.push", tag);
			// Purging drops messages left by earlier runs, so the count of one checked at the end
			// covers only this run's publish.
			channel.queuePurge("sanwang.push." + tag);
		}
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Every data source gets an empty MediaInfo, so the shadow player can be prepared and
		// started on the raw sound resource.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider()
		{
			public ShadowMediaPlayer.MediaInfo get(DataSource source)
			{
				return new ShadowMediaPlayer.MediaInfo();
			}
		});
		// Records each player the app creates, so the test can assert that exactly one sound was
		// started and which resource it used.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener()
		{
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow)
			{
				players.add(shadow);
			}
		});

		Main_TabHost home = signIn("1001", "123456");
		String device = Users.getDeviceNo(home);
		// The alias is the operator number followed by the device number, for example "1001" plus
		// the value Users.getDeviceNo returns.
		assertEquals("1001" + device, JPushInterface.alias);
		assertEquals(new HashSet<String>(Arrays.asList("com.bralavio.sanwang", "1001" + device)), JPushInterface.tags);

		// The PUSH_MESSAGE broadcast reached StartRunTaskServiceReceiver, which started the service.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull("push service not started", started);
		assertEquals(PushMessageService.class.getName(), started.getComponent().getClassName());
		// startCommand(0, 1) runs onStartCommand with no flags and start id 1, which is what makes
		// the service open its consumer.
		ServiceController<PushMessageService> service = Robolectric.buildService(PushMessageService.class, started).create().startCommand(0, 1);
		try
		{
			// Polls the broker until 1001's queue has a consumer, which shows the service has
			// subscribed.
			waitFor("the push service's consumer", new Callable<Boolean>()
			{
				public Boolean call() throws Exception
				{
					return channel.consumerCount("sanwang.push.1001") > 0;
				}
			});
			// For another operator: routed to its own queue, and on 1001's queue refused by receive.
			channel.basicPublish("sanwang.push", "1002", null, "1&&1002&&新工单&&新工单提醒&&SN0002 李四&&未提".getBytes("GBK"));
			// Routed to 1001's queue, but its second field names 1002; the single-notification
			// assertion below shows this message produced no notice.
			channel.basicPublish("sanwang.push", "1001", null, "1&&1002&&新工单&&新工单提醒&&SN0003 王五&&未提".getBytes("GBK"));
			channel.basicPublish("sanwang.push", "1001", null, "1&&1001&&新工单&&新工单提醒&&SN0001 张三 青岛市南区&&未提".getBytes("GBK"));
			final NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
			waitFor("the new-order notice", new Callable<Boolean>()
			{
				public Boolean call()
				{
					return !shadowOf(manager).getAllNotifications().isEmpty();
				}
			});
			// Lets the main looper run whatever work the messages posted, so the count below also
			// catches a late second notification.
			idle();
			assertEquals(1, shadowOf(manager).getAllNotifications().size());
			Notification notice = shadowOf(manager).getAllNotifications().get(0);
			assertEquals("新工单提醒", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertEquals("SN0001 张三 青岛市南区", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			assertEquals(1, players.size());
			assertEquals(R.raw.newbill, players.get(0).getSourceResId());
			assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
			// Nothing consumes 1002's queue, so the message published with key 1002 is still
			// waiting there.
			assertEquals(1, channel.messageCount("sanwang.push.1002"));
		}
		finally
		{
			service.destroy();
			connection.close();
		}
	}
}
