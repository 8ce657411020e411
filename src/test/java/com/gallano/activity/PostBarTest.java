package com.gallano.activity;

import static com.gallano.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.fyzb3.R;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallano.TestApp;
import com.gallano.postbar.datamanager.PostBarManager;
import com.gallano.postbar.datamanager.entityclass.PostBar;
import com.gallano.postbar.datamanager.entityclass.Topic;
import com.gallano.postbar.datamanager.entityclass.TopicReply;
import com.gallano.postbar.datamanager.pushitem.PostBarBaseMessageItem;
import com.gallano.util.GlobalConfig;
import com.gallano.util.HttpUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The forum against the stand-in server: home, topic lists, the topic page, bars, messages. */
@RunWith(RobolectricTestRunner.class)
public class PostBarTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		TestApp.server();
		app = RuntimeEnvironment.getApplication();
		TestApp.startDataService();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A new account, signed in as the app does after registering: the server's cookie, then login. */
	private void signIn() {
		String name = "p" + Long.toString(System.nanoTime() % 100000000L, 36);
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "insert");
		params.put("data", "{\"uname\":\"" + name + "\",\"upass\":\"secret1\",\"email\":\"" + name + "@mail.example\"}");
		assertTrue(HttpUtil.postRequest("https://user.livetv.example/usermanager", params).contains(name));
		app.sendBroadcast(new Intent("android.intent.action.Fyzb_User_Change").putExtra("reason", "login"));
		idle();
		assertTrue(GlobalConfig.instance().getUserInfo().checkLogin());
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The next screen a has started, opened. */
	private static <T extends Activity> T next(Activity a, Class<T> type) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent);
	}

	/** The names of the bars, titles of the topics or texts of the replies a list shows. */
	private static List<String> titles(ListView view) {
		Adapter adapter = ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object o;
			try {
				o = adapter.getItem(i);
			} catch (IndexOutOfBoundsException e) {
				continue; // the "my bars" placeholder row
			}
			list.add(o instanceof Topic ? ((Topic) o).getTitle() : o instanceof PostBar ? ((PostBar) o).getName()
					: ((TopicReply) o).getMsgContent().getContent());
		}
		return list;
	}

	private static ListView list(Activity a, int id) {
		return (ListView) ((PullToRefreshBase<?>) a.findViewById(id)).getRefreshableView();
	}

	/** Taps the row at position (header rows included) as the list reports it. */
	private static void click(ListView list, int position) {
		list.performItemClick(null, position, position);
		idle();
	}

	@Test
	public void homeListsBarsAndHotTopicsAndOpensABarsTopicsAndATopic() throws Exception {
		final FyzbPostBarHomeActivity home = open(FyzbPostBarHomeActivity.class, new Intent());
		final ListView bars = list(home, R.id.prslhlv_main);
		waitFor(() -> titles(bars).contains("综艺吧"));
		assertEquals(Arrays.asList("体育吧", "游戏吧", "综艺吧"), titles(bars));
		final ListView hot = list(home, R.id.plv_hottopics);
		waitFor(() -> titles(hot).contains("今晚的比赛谁会赢？"));
		assertEquals("今晚的比赛谁会赢？", titles(hot).get(0));
		// a pull on the hot topics: the service reloads them and the spinner stops
		final PullToRefreshBase<?> pull = (PullToRefreshBase<?>) home.findViewById(R.id.plv_hottopics);
		int answers = TestApp.broadcasts("android.intent.action.Fyzb_has_refresh_hottopics", null);
		pull.setRefreshing();
		waitFor(() -> !pull.isRefreshing());
		assertEquals(answers + 1, TestApp.broadcasts("android.intent.action.Fyzb_has_refresh_hottopics", null));

		// row 1 is the "my bars" placeholder (signed out), then the hot bars
		click(bars, 2);
		final FyzbPostBarTopicesActivity bar = next(home, FyzbPostBarTopicesActivity.class);
		final ListView topics = list(bar, R.id.plv_topics);
		waitFor(() -> titles(topics).size() > 0);
		assertEquals("体育吧", ((TextView) bar.findViewById(R.id.fyzb_title_bar_title)).getText().toString());
		// the topped topic first, then by last reply
		assertEquals(Arrays.asList("吧规：发帖前请先看", "今晚的比赛谁会赢？", "进球集锦"), titles(topics).subList(0, 3));

		click(topics, 3);
		final FyzbPostBarTopicRepliesActivity topic = next(bar, FyzbPostBarTopicRepliesActivity.class);
		final ListView replies = list(topic, R.id.fyzb_bar_topic_list);
		waitFor(() -> titles(replies).size() > 1);
		assertEquals(Arrays.asList("主队主场，稳赢", "客队最近状态更好", "看完再说"), titles(replies).subList(1, 4));
		assertEquals("今晚的比赛谁会赢？", text(topic.getWindow().getDecorView(), R.id.fyzb_topic_title_name));
	}

	private FyzbPostBarTopicRepliesActivity topic(String tid) throws Exception {
		final FyzbPostBarTopicRepliesActivity topic = open(FyzbPostBarTopicRepliesActivity.class,
				new Intent(app, FyzbPostBarTopicRepliesActivity.class).putExtra("tid", tid).putExtra("from", "Hot"));
		waitFor(() -> topic.findViewById(R.id.fyzb_bar_topic_list).getVisibility() == View.VISIBLE);
		return topic;
	}

	private static int number(String text) {
		return Integer.parseInt(text.replaceAll("[^0-9]", ""));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void aSignedInUserRepliesVotesAndUps() throws Exception {
		signIn();
		final FyzbPostBarTopicRepliesActivity topic = topic("t1");
		final ListView replies = list(topic, R.id.fyzb_bar_topic_list);
		final String said = "好球 " + System.nanoTime();
		((TextView) topic.findViewById(R.id.fyzb_bar_topic_reply_input_edit)).setText(said);
		topic.findViewById(R.id.fyzb_bar_topic_reply_input_btn).performClick();
		waitFor(() -> titles(replies).contains(said));
		assertEquals(topic.getString(R.string.bar_topic_reply_success), ShadowToast.getTextOfLatestToast());

		View votes = topic.findViewById(R.id.fyzb_topic_content_votes);
		int voters = number(text(votes, R.id.fyzb_bar_topic_vote_count));
		((ViewGroup) votes.findViewById(R.id.fyzb_bar_topic_vote_group)).getChildAt(1)
				.findViewById(R.id.portrait_vote_container).performClick();
		Thread.sleep(550); // slower than BasicToolUtil.isFastClick lets through
		votes.findViewById(R.id.fyzb_bar_topic_vote_btn).performClick();
		waitFor(() -> !topic.findViewById(R.id.fyzb_bar_topic_vote_btn).isShown());
		assertEquals(voters + 1, number(text(topic.findViewById(R.id.fyzb_topic_content_votes), R.id.fyzb_bar_topic_vote_count)));

		View hot = ((ViewGroup) topic.findViewById(R.id.layout_postbar_hotreply_list)).getChildAt(0);
		final TextView ups = (TextView) hot.findViewById(R.id.fyzb_reply_ups_count);
		final int upsBefore = number(ups.getText().toString());
		hot.findViewById(R.id.fyzb_reply_ups).performClick();
		waitFor(() -> number(ups.getText().toString()) == upsBefore + 1);
	}

	@Test
	public void aBarIsJoinedAndLeftFromItsInfoPage() throws Exception {
		signIn();
		final ListView bars = list(open(FyzbPostBarHomeActivity.class, new Intent()), R.id.prslhlv_main);
		final FyzbPostBarTopicesActivity bar = open(FyzbPostBarTopicesActivity.class,
				new Intent(app, FyzbPostBarTopicesActivity.class).putExtra("postbarId", "2").putExtra("postbarName", "未知吧"));
		waitFor(() -> titles(list(bar, R.id.plv_topics)).size() > 0);
		// the bar's header above its topics
		((View) list(bar, R.id.plv_topics).findViewById(R.id.iv_postbar_icon).getParent()).performClick();
		final FyzbPostBarIndexActivity info = next(bar, FyzbPostBarIndexActivity.class);
		final TextView join = (TextView) info.findViewById(R.id.bt_join_bar);
		assertEquals("加入本吧", join.getText().toString());
		// signed out, a tap only asks for the login; signed in again, the next tap still joins
		GlobalConfig.instance().getUserInfo().logout();
		join.performClick();
		idle();
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
		signIn();

		// the home's "my bars" follow (the service refreshes the bars after a join or exit)
		join.performClick();
		waitFor(() -> "退出本吧".equals(join.getText().toString()));
		waitFor(() -> titles(bars).equals(Arrays.asList("游戏吧", "体育吧", "游戏吧", "综艺吧")));
		join.performClick();
		waitFor(() -> "加入本吧".equals(join.getText().toString()));
		waitFor(() -> titles(bars).size() == 3);
	}

	@Test
	public void aSignedOutReplyAsksForLoginAndAnEmptyOneIsRefused() throws Exception {
		FyzbPostBarTopicRepliesActivity topic = topic("t2");
		topic.findViewById(R.id.fyzb_bar_topic_reply).performClick();
		idle();
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
		assertEquals(View.VISIBLE, topic.findViewById(R.id.gamble_popup_window_mask).getVisibility());

		topic.findViewById(R.id.fyzb_bar_topic_reply_input_btn).performClick();
		assertEquals(topic.getString(R.string.bar_topic_reply_fail_emptycontent), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPushedMessageOpensItsTopic() throws Exception {
		Map<String, String> push = new HashMap<String, String>();
		push.put("type", "topicreply");
		push.put("tid", "t4");
		push.put("title", "有人回复了你");
		push.put("content", "算我一个");
		push.put("replyFloor", "1");
		push.put("uname", "小北");
		push.put("threadTitle", "周末的联赛谁去看？");
		assertTrue(PostBarManager.getMessageManager().incomingMessage(push) != null);
		int unread = PostBarManager.getMessageManager().getUnReadMessageNum();

		FyzbPostBarHomeActivity home = open(FyzbPostBarHomeActivity.class, new Intent());
		assertEquals(String.valueOf(unread), text(home.getWindow().getDecorView(), R.id.tv_newMessage));
		((TextView) home.findViewById(R.id.tv_postbar_selector_right)).performClick();
		idle();
		ListView messages = (ListView) home.findViewById(R.id.lv_messages);
		assertEquals("回复了你的话题:周末的联赛谁去看？", ((PostBarBaseMessageItem) messages.getItemAtPosition(0)).getThreadTitle());
		messages.performItemClick(null, 0, 0);
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals("t4", opened.getStringExtra("tid"));
		assertEquals(1, opened.getIntExtra("replyFloor", 0));
		assertEquals(unread - 1, PostBarManager.getMessageManager().getUnReadMessageNum());
		final FyzbPostBarTopicRepliesActivity topic = open(FyzbPostBarTopicRepliesActivity.class, opened);
		waitFor(() -> "周末的联赛谁去看？".equals(text(topic.getWindow().getDecorView(), R.id.fyzb_topic_title_name)));
	}
}
