package com.gallano.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.fyzb3.R;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.gallano.TestApp;
import com.gallano.activity.FyzbGuessMybetsActivity;
import com.gallano.activity.FyzbMainActivity2;
import com.gallano.activity.FyzbPostBarHomeActivity;
import com.gallano.activity.FyzbPostBarTopicRepliesActivity;
import com.gallano.activity.FyzbSelectVSourceActivity;
import com.gallano.postbar.datamanager.pushitem.PostBarBaseMessageItem;
import com.gallano.service.FyzbPushService;
import com.gallano.util.GlobalConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Server pushes through the push SDK stand-in: notifications, their taps, and the background receivers. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestApp.server();
		// the app's services, the push service among them, start as the system runs them
		TestApp.runServices();
	}

	/** The push server sends the payload; the receiver's status checks (its threads) end. */
	private Notification push(String payload) throws Exception {
		assertTrue(com.igexin.sdk.PushManager.getInstance().push(payload));
		shadowOf(Looper.getMainLooper()).idle();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().startsWith(GetuiMainReceiver.class.getName())) {
				t.join(10000);
			}
		}
		return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(1);
	}

	/** The notification's tap: the main screen it opens. */
	private Intent tap(Notification n) throws Exception {
		n.contentIntent.send();
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(FyzbMainActivity2.class.getName(), main.getComponent().getClassName());
		return main;
	}

	@Test
	public void aGambleResultOpensMyBets() throws Exception {
		Notification n = push("{\"type\":\"gambleresult\",\"title\":\"竞猜结果\",\"content\":\"你猜中了\"}");
		assertEquals("你猜中了", n.extras.getString(Notification.EXTRA_TEXT));
		FyzbMainActivity2 main = Robolectric.buildActivity(FyzbMainActivity2.class, tap(n)).setup().get();
		FyzbGuessMybetsActivity bets = TestApp.next(main, FyzbGuessMybetsActivity.class);
		assertEquals("android.intent.action.Fyzb_open_mybet_normal", bets.getIntent().getAction());
	}

	@Test
	public void aSubscribedProgramShowsOnlyForAChannelTheServerReportsGood() throws Exception {
		assertNull(push("{\"type\":\"playbillsubscribe\",\"title\":\"开播了\",\"content\":\"足球经典\",\"cid\":\"1003\"}"));
		Notification n = push("{\"type\":\"playbillsubscribe\",\"title\":\"开播了\",\"content\":\"体育直播一台\",\"cid\":\"1001\"}");
		FyzbMainActivity2 main = Robolectric.buildActivity(FyzbMainActivity2.class, tap(n)).setup().get();
		FyzbSelectVSourceActivity source = TestApp.next(main, FyzbSelectVSourceActivity.class);
		assertEquals("android.intent.action.Fyzb_open_select_vsource_subscription", source.getIntent().getAction());
		assertEquals("1001", source.getIntent().getStringExtra("id"));
	}

	@Test
	public void aTopicReplyLandsInTheMessagesAndOpensTheTopicFromTheRunningMainScreen() throws Exception {
		FyzbPostBarHomeActivity forum = Robolectric.buildActivity(FyzbPostBarHomeActivity.class).setup().get();
		forum.findViewById(R.id.tv_postbar_selector_right).performClick();
		ActivityController<FyzbMainActivity2> main = Robolectric.buildActivity(FyzbMainActivity2.class).setup();

		Notification n = push("{\"type\":\"topicreply\",\"title\":\"有人回复了你\",\"content\":\"同去\",\"tid\":\"t4\","
				+ "\"replyFloor\":\"3\",\"threadTitle\":\"推送来的话题\"}");
		ListView messages = (ListView) forum.findViewById(R.id.lv_messages);
		assertEquals("回复了你的话题:推送来的话题", ((PostBarBaseMessageItem) messages.getItemAtPosition(0)).getThreadTitle());
		main.newIntent(tap(n));
		FyzbPostBarTopicRepliesActivity topic = TestApp.next(main.get(), FyzbPostBarTopicRepliesActivity.class);
		assertEquals("t4", topic.getIntent().getStringExtra("tid"));
		assertEquals(3, topic.getIntent().getIntExtra("replyFloor", 0));
	}

	@Test
	public void aDebugPushShowsOnlyWithTheDebugCookie() throws Exception {
		String debug = "{\"type\":\"championship\",\"title\":\"测试\",\"content\":\"冠军竞猜\",\"debug\":\"true\"}";
		assertNull(push(debug));
		GlobalConfig.instance().getGlobalCookie().addNameValuePair("debug", "110");
		assertEquals("冠军竞猜", push(debug).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void bootStartsThePushService() throws Exception {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(FyzbPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void switchingToSlowMobileDataShowsTheToast() throws Exception {
		shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
						NetworkInfo.State.CONNECTED));
		shadowOf((TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE)).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.tip_using_slow_network), ShadowToast.getTextOfLatestToast());
	}
}
