package com.gallano.activity.player;

import static com.gallano.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.fyzb3.R;

import android.app.Application;
import android.content.Context;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.gallano.FyzbEventControler;
import com.gallano.FyzbIJKplayerControl;
import com.gallano.TestApp;
import com.gallano.activity.FyzbMainActivity2;
import com.gallano.channel.Channel;
import com.gallano.channel.ChannelHelper;
import com.gallano.channel.ClassifyObject;
import com.gallano.floatplay.FyzbFloatPlayService;
import com.gallano.program.SwitchChannelViewPagerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import stubserver.PlayerApi;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ChannelHelper helper = ChannelHelper.instance();

	@Before
	public void setUp() throws Exception {
		TestApp.server();
		TestApp.startDataService();
		waitFor(() -> helper.getChannelInfo("1002") != null);
	}

	/** Plays the channel from the main screen and waits for its stream. */
	private VideoPlayerActivity play(String cid, String stream) throws Exception {
		return playing(open(cid), stream);
	}

	private VideoPlayerActivity open(String cid) throws Exception {
		FyzbMainActivity2 main = Robolectric.buildActivity(FyzbMainActivity2.class).setup().get();
		Thread.sleep(600); // no fast click
		assertTrue(FyzbEventControler.playChannel(main, helper.getChannelInfo(cid)));
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
	}

	private static VideoPlayerActivity playing(VideoPlayerActivity screen, String stream) throws Exception {
		View loading = screen.findViewById(R.id.progressView);
		waitFor(() -> loading.getVisibility() == View.GONE && stream.equals(last()));
		return screen;
	}

	private static String last() {
		return PlayerApi.streamed.isEmpty() ? null : PlayerApi.streamed.get(PlayerApi.streamed.size() - 1);
	}

	@Test
	public void aChannelPickedInTheSwitchPanelIsPlayedInstead() throws Exception {
		VideoPlayerActivity screen = play("1001", "http://live.apphost.example/stream/1001/a.m3u8");
		Thread.sleep(600);
		screen.findViewById(R.id.player_switch_btn).performClick();
		Channel basketball = helper.getChannelInfo("1002");
		String type = null;
		for (ClassifyObject c : helper.getTypeList()) {
			if (c.getId() == basketball.getType()) {
				type = c.getName();
			}
		}
		ViewPager pager = (ViewPager) screen.findViewById(R.id.vp_switch_channel);
		pager.setCurrentItem(((SwitchChannelViewPagerAdapter) pager.getAdapter()).GetIndexByType(type));
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView lv = (ListView) pager.getChildAt(i).findViewById(R.id.lv_main);
			for (int p = 0; lv != null && p < lv.getAdapter().getCount(); p++) {
				if (basketball.equals(lv.getAdapter().getItem(p))) {
					list = lv;
					list.performItemClick(null, p, p);
				}
			}
		}

		playing(screen, "http://live.apphost.example/stream/1002/hd.m3u8");
		assertEquals("篮球频道", ((TextView) screen.findViewById(R.id.player_overlay_channel)).getText().toString());
		assertEquals("1002", helper.getChannelsByType(-3).getFirst().getChannelID());
	}

	/** 小窗 in the player: the float window's service is started and its window shown. */
	private FyzbFloatPlayService toFloatWindow(VideoPlayerActivity screen) throws Exception {
		screen.findViewById(R.id.player_float_btn).performClick();
		waitFor(() -> screen.isFinishing());
		Intent continuePlay;
		do {
			continuePlay = shadowOf(app).getNextStartedService();
		} while (!FyzbFloatPlayService.class.getName().equals(continuePlay.getComponent().getClassName()));
		return Robolectric.buildService(FyzbFloatPlayService.class, continuePlay).create().startCommand(0, 1).get();
	}

	private static View window(FyzbFloatPlayService service) {
		WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
		return views.get(views.size() - 1);
	}

	@Test
	public void theFloatWindowTakesOverThePlayAndGivesItBack() throws Exception {
		VideoPlayerActivity screen = play("1001", "http://live.apphost.example/stream/1001/a.m3u8");
		int streams = PlayerApi.streamed.size();
		FyzbFloatPlayService service = toFloatWindow(screen);
		assertEquals(FyzbEventControler.FYZB_PLAY_MODE_FLOAT_WINDOW, FyzbEventControler.CurrentPlayMode);
		View window = window(service);
		assertEquals("体育直播一台", ((TextView) window.findViewById(R.id.float_title)).getText().toString());
		waitFor(() -> PlayerApi.streamed.size() > streams && window.findViewById(R.id.progressView).getVisibility() == View.GONE);

		window.findViewById(R.id.float_fullscreen).performClick();
		waitFor(() -> window.getParent() == null);
		Intent full = shadowOf(app).getNextStartedActivity();
		assertEquals("1001", full.getStringExtra("channelID"));
		playing(Robolectric.buildActivity(VideoPlayerActivity.class, full).setup().get(),
				"http://live.apphost.example/stream/1001/a.m3u8");
		assertEquals(FyzbEventControler.FYZB_PLAY_MODE_ACTIVITY, FyzbEventControler.CurrentPlayMode);
	}

	@Test
	public void theFloatWindowOfANormalPlayHasNoTitleBarYetCanBeDraggedAndClosed() throws Exception {
		FyzbFloatPlayService service = toFloatWindow(play("1001", "http://live.apphost.example/stream/1001/a.m3u8"));
		View window = window(service);
		assertEquals(View.GONE, window.findViewById(R.id.float_title_bar).getVisibility());
		window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 60, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 70, 90, 0));
		WindowManager.LayoutParams at = (WindowManager.LayoutParams) window.getLayoutParams();
		assertEquals(50, at.x);
		assertEquals(30, at.y);

		View close = window.findViewById(R.id.float_close);
		assertTrue(close.isShown());
		close.performClick();
		assertNull(window.getParent());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void whenTheFirstKernelFindsNoAddressWaitingPlaysOnTheOtherKernel() throws Exception {
		VideoPlayerActivity screen = open("1005"); // fifo_cde, and the play-url service lists no address
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog timeout = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.tip_player_timeout), shadowOf(timeout).getTitle().toString());
		timeout.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		playing(screen, "http://live.apphost.example/stream/1005/cde.m3u8");
		assertEquals("cde", FyzbIJKplayerControl.getLastPlayKernel());
	}
}
