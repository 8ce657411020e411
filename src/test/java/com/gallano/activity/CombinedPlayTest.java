package com.gallano.activity;

import static com.gallano.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import air.fyzb3.R;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gallano.TestApp;
import com.gallano.activity.player.VideoPlayerActivity;
import com.gallano.channel.ChannelHelper;
import com.gallano.program.ChannelProgramUpgrade;
import com.gallano.program.MainPageChannelProgramData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CombinedPlayTest {

	@Test
	public void theCombinedPageListsTheGroupsChannelsAndPlaysOne() throws Exception {
		TestApp.server();
		TestApp.startDataService();
		waitFor(() -> ChannelHelper.instance().getChannelInfo("1009") != null
				&& !MainPageChannelProgramData.instance().getProgramClassifyLiveCombined("推荐").isEmpty());
		// as the home tab's combined row opens it
		ChannelProgramUpgrade group = MainPageChannelProgramData.instance().getProgramClassifyLiveCombined("推荐").get(0);
		FyzbCombinedPlayActivity.realChannels = group.realChannels;
		Intent open = new Intent().putExtra("title", group.titleDown);
		FyzbCombinedPlayActivity screen = Robolectric.buildActivity(FyzbCombinedPlayActivity.class, open).setup().get();
		assertEquals("两位主播正在直播", ((TextView) screen.findViewById(R.id.fyzb_title_bar_title)).getText().toString());

		ListView list = (ListView) screen.findViewById(R.id.combined_channel_list);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("主播阿杰", ((TextView) row.findViewById(R.id.all_channel_item_title_up)).getText().toString());
		assertEquals("阿杰", ((TextView) row.findViewById(R.id.all_channel_item_title_down)).getText().toString());

		Thread.sleep(600); // no fast click
		row.findViewById(R.id.all_channel_live_item_mask).performClick();
		Intent player = shadowOf(screen).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("1009", player.getStringExtra("channelID"));
		assertEquals("1009", ChannelHelper.instance().getChannelsByType(-3).getFirst().getChannelID()); // history
	}
}
