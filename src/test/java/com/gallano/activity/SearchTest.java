package com.gallano.activity;

import static com.gallano.TestApp.waitFor;
import static com.gallano.fragment.AllChannelsTabTest.next;
import static com.gallano.fragment.AllChannelsTabTest.tap;
import static org.junit.Assert.assertEquals;

import air.fyzb3.R;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallano.TestApp;
import com.gallano.activity.player.VideoPlayerActivity;
import com.gallano.channel.ChannelHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private FyzbSearchResultActivity screen;
	private EditText word;
	private ListView suggestions;
	private ListView results;

	@Before
	public void setUp() throws Exception {
		TestApp.server();
		TestApp.startDataService();
		waitFor(() -> ChannelHelper.instance().getChannelInfo("1002") != null);
		screen = Robolectric.buildActivity(FyzbSearchResultActivity.class).setup().get();
		word = (EditText) screen.findViewById(R.id.fyzb_title_search_view);
		suggestions = (ListView) screen.findViewById(R.id.search_suggestion_view);
		results = (ListView) screen.findViewById(R.id.fyzb_channels);
		Thread.sleep(600); // no fast click
	}

	private void search(String text) {
		word.setText(text);
		word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	private List<String> suggested() {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < suggestions.getAdapter().getCount(); i++) {
			items.add((String) suggestions.getAdapter().getItem(i));
		}
		return items;
	}

	@Test
	public void aSearchListsTheMatchingChannelsAndARowPlays() throws Exception {
		search("篮球");
		waitFor(() -> results.getVisibility() == View.VISIBLE && results.getChildCount() == 1);
		assertEquals(View.GONE, suggestions.getVisibility());
		assertEquals("篮球频道", ((TextView) results.getChildAt(0).findViewById(R.id.timeline_channel_name)).getText().toString());
		assertEquals("3120人在线", ((TextView) results.getChildAt(0).findViewById(R.id.timeline_channel_online)).getText().toString());
		tap(results, 0);
		assertEquals("1002", next(screen, VideoPlayerActivity.class).getStringExtra("channelID"));

		search("没有这个频道");
		View empty = screen.findViewById(R.id.fyzb_empty_view);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, results.getVisibility());
		assertEquals(screen.getString(R.string.tip_none_search_result),
				((TextView) empty.findViewById(R.id.empty_info)).getText().toString());
	}

	@Test
	public void typingSuggestsEarlierSearchesAndChannelNamesUntilTheHistoryIsCleared() throws Exception {
		search("篮球");
		word.setText("篮");
		assertEquals(View.VISIBLE, suggestions.getVisibility());
		assertEquals(Arrays.asList("篮球", "篮球频道", ""), suggested());
		waitFor(() -> suggestions.getChildCount() == 3);
		assertEquals(screen.getString(R.string.tip_clear_search_records),
				((TextView) suggestions.getChildAt(2)).getText().toString());

		tap(suggestions, 2);
		assertEquals(0, suggestions.getAdapter().getCount());
		word.setText("篮");
		assertEquals(Arrays.asList("篮球频道", ""), suggested());
	}
}
