package com.gallano.activity;

import static com.gallano.TestApp.waitFor;
import static com.gallano.fragment.AllChannelsTabTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.fyzb3.R;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallano.TestApp;
import com.gallano.activity.player.VideoPlayerActivity;
import com.gallano.channel.ChannelHelper;
import com.gallano.program.ChannelProgram;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PlaybillTest {
	private static final int[] DAYS = { R.id.monday, R.id.tuesday, R.id.wednesday, R.id.thursday, R.id.friday,
			R.id.saturday, R.id.sunday };
	private PlaybillActivity screen;
	private ViewPager pager;

	@Before
	public void setUp() throws Exception {
		TestApp.server();
		TestApp.startDataService();
		waitFor(() -> ChannelHelper.instance().getChannelInfo("1001") != null);
		Intent intent = new Intent().putExtra("channelID", "1001").putExtra("channelName", "体育直播一台");
		screen = Robolectric.buildActivity(PlaybillActivity.class, intent).setup().get();
		pager = (ViewPager) screen.findViewById(R.id.playbill_viewpager);
		waitFor(() -> screen.findViewById(R.id.loading_view).getVisibility() == View.GONE);
		Thread.sleep(600); // no fast click
	}

	/** Monday 0 .. Sunday 6. */
	private static int weekday(Date date) {
		return (date.getDay() + 6) % 7;
	}

	/** The list of the page shown after a tap on the day. */
	private ListView day(int day) throws Exception {
		screen.findViewById(DAYS[day]).performClick();
		waitFor(() -> true);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return (ListView) pager.getChildAt(i).findViewById(R.id.playbill_list);
			}
		}
		throw new AssertionError("no page");
	}

	private static View clock(ListView list, ChannelProgram program) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (program.equals(list.getItemAtPosition(list.getFirstVisiblePosition() + i))) {
				return list.getChildAt(i).findViewById(R.id.clock);
			}
		}
		throw new AssertionError("no row " + program);
	}

	@Test
	public void theGuideShowsTheServersWeekByWeekdayWithTodaySelected() throws Exception {
		int today = weekday(new Date());
		assertEquals(today, pager.getCurrentItem());
		assertEquals("今天", ((TextView) screen.findViewById(DAYS[today])).getText().toString());
		int programs = 0;
		for (int d = 0; d < 7; d++) {
			ListAdapter list = day(d).getAdapter();
			for (int i = 0; list != null && i < list.getCount(); i++, programs++) {
				assertEquals(d, weekday(((ChannelProgram) list.getItem(i)).getDate()));
			}
		}
		assertEquals(28, programs); // the week in stubs/data/guide/1001.json

		screen.findViewById(R.id.playBTN).performClick();
		assertEquals("1001", next(screen, VideoPlayerActivity.class).getStringExtra("channelID"));
	}

	@Test
	public void aReminderBookedInTheGuideFiresItsNotificationAndExpires() throws Exception {
		ChannelHelper helper = ChannelHelper.instance();
		ChannelProgram next = null; // the first programme more than five minutes away
		for (ChannelProgram p : helper.getProgramList("1001")) {
			if (next == null && p.getDate().getTime() > System.currentTimeMillis() + 300000) {
				next = p;
			}
		}
		ChannelProgram program = next;
		View clock = clock(day(weekday(program.getDate())), program);
		clock.performClick();
		assertTrue(clock.isSelected());
		assertEquals(screen.getString(R.string.tip_remind_succeed), ShadowToast.getTextOfLatestToast());
		assertTrue(helper.getRemindPrograms("waiting").contains(program));

		Application app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(program.getDate().getTime() - 300000, alarm.getTriggerAtMs());
		alarms.fireAlarm(alarm);
		waitFor(() -> helper.getRemindPrograms("expire").contains(program));
		assertFalse(helper.getRemindPrograms("waiting").contains(program));
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(1);
		assertNotNull(shown);
		assertEquals("体育直播一台的" + program.getProgram() + "还有五分钟就要开播了！",
				shadowOf(shown).getContentText().toString());
		// the guide shows the programme unbooked again
		waitFor(() -> !clock(day(weekday(program.getDate())), program).isSelected());

		Thread.sleep(600);
		shown.contentIntent.send();
		waitFor(() -> true);
		Intent player = shadowOf(app).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("1001", player.getStringExtra("channelID"));
	}
}
