package com.gallano.activity.player;

import static com.gallano.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.fyzb3.R;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.gallano.FyzbEventControler;
import com.gallano.TestApp;
import com.gallano.activity.FyzbMainActivity2;
import com.gallano.customplay.CustomPlayDataManager;
import com.gallano.customplay.CustomPlayItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.PlayerApi;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivity2Test {

	@Test
	public void aCustomItemPlaysFromItsNextAddressWhenOneFails() throws Exception {
		TestApp.server();
		String good = "http://live.apphost.example/stream/1002/hd.m3u8";
		CustomPlayItem item = new CustomPlayItem("我的篮球", "http://live.apphost.example/stream/1002/gone.m3u8",
				System.currentTimeMillis());
		item.mergeUrls(Arrays.asList(good));
		CustomPlayDataManager.instance().add(item);
		CustomPlayDataManager.instance().setCurrentPlayItem(item);
		FyzbMainActivity2 main = Robolectric.buildActivity(FyzbMainActivity2.class).setup().get();
		Thread.sleep(600); // no fast click

		assertTrue(FyzbEventControler.playCustomChannel(main, item, 16));
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		VideoPlayerActivity2 player = Robolectric.buildActivity(VideoPlayerActivity2.class, intent).setup().get();
		waitFor(() -> player.findViewById(R.id.progressView).getVisibility() == View.GONE);
		assertEquals(good, PlayerApi.streamed.get(PlayerApi.streamed.size() - 1));
		assertEquals(1, item.getLastPlayPositon());
		assertTrue(ShadowToast.showedToast("正在切换到第2个地址"));
		assertEquals("我的篮球", ((TextView) player.findViewById(R.id.player_overlay_channel)).getText().toString());
	}
}
