package com.gallano.activity.player;

import static com.gallano.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import air.fyzb3.R;

import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gallano.FyzbEventControler;
import com.gallano.TestApp;
import com.gallano.activity.FyzbLoginActivity;
import com.gallano.activity.FyzbMainActivity2;
import com.gallano.activity.player.portrait.ChatContent;
import com.gallano.channel.ChannelHelper;
import com.gallano.danmaku.DanmakuChat;
import com.gallano.danmaku.DanmakuDisplayer;
import com.gallano.danmaku.DanmakuManager;
import com.gallano.util.FyzbLoginUtil;
import com.gallano.util.GlobalConfig;
import com.libfifo.FifoController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.DanmakuApi;

/** Danmaku in the live player: the chats of the user and of the room, hot words, refused comments. */
@RunWith(RobolectricTestRunner.class)
public class PlayerDanmakuTest {
	private final ChannelHelper helper = ChannelHelper.instance();
	private FyzbMainActivity2 main;

	@Before
	public void setUp() throws Exception {
		TestApp.server();
		TestApp.startDataService();
		waitFor(() -> helper.getChannelInfo("1002") != null);
		main = Robolectric.buildActivity(FyzbMainActivity2.class).setup().get();
	}

	private VideoPlayerActivity play(String cid) throws Exception {
		Thread.sleep(600); // no fast click
		assertTrue(FyzbEventControler.playChannel(main, helper.getChannelInfo(cid)));
		return Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private static void send(VideoPlayerActivity screen, String text) {
		ShadowToast.reset();
		((TextView) screen.findViewById(R.id.danmaku_input)).setText(text);
		screen.findViewById(R.id.danmaku_send).performClick();
	}

	/** The portrait chat list as "nick:chat". */
	private static List<String> chats(VideoPlayerActivity screen) {
		ListView list = (ListView) screen.findViewById(R.id.p_chat_list);
		List<String> lines = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ChatContent c = (ChatContent) list.getAdapter().getItem(i);
			lines.add(c.getNickName() + ":" + c.getChat());
		}
		return lines;
	}

	private static boolean hasChat(VideoPlayerActivity screen, String nickAndChat) {
		for (String line : chats(screen)) {
			if (line.endsWith(nickAndChat)) {
				return true;
			}
		}
		return false;
	}

	/** Draws the layer over the video and gives where a text ending so is drawn. */
	private static float drawnAt(View layer, String text) {
		Canvas canvas = new Canvas();
		layer.draw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
			if (drawn.getDrawnTextEvent(i).text.endsWith(text)) {
				return drawn.getDrawnTextEvent(i).x;
			}
		}
		fail(text + " is not drawn");
		return 0;
	}

	/** Registers on the login screen, as a user does; gives the user's uid. */
	private String signIn() throws Exception {
		String name = "fan" + Long.toString(System.nanoTime() % 100000000L, 36);
		FyzbLoginUtil.instance().showLoginWindow(FyzbMainActivity2.gray_background_mask, main, main.findViewById(R.id.main_content));
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.fyzb_main_login_regist).performClick();
		FyzbLoginActivity login = Robolectric.buildActivity(FyzbLoginActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		((TextView) login.findViewById(R.id.register_nick)).setText(name);
		((TextView) login.findViewById(R.id.register_email)).setText(name + "@mail.example");
		((TextView) login.findViewById(R.id.register_passwd)).setText("secret9");
		Thread.sleep(550);
		login.findViewById(R.id.register_commit).performClick();
		waitFor(() -> GlobalConfig.instance().getUserInfo().checkLogin());
		return GlobalConfig.instance().getUserInfo().getUid();
	}

	@Test
	public void theUsersChatAndTheRoomsChatsShowAndFlyButNotThoseOfAnotherRoom() throws Exception {
		String uid = signIn();
		// a second client of the chat service: one chat into another channel's room, one into this one's
		DanmakuManager other = new DanmakuManager(320, 480, new DanmakuDisplayer(), null);
		other.initClient();
		long now = (long) FifoController.getCurrentPlayTime();
		assertTrue(other.setClientInfo("5601a1002", "20002", "1002", true));
		assertTrue(other.sendChat("别的房间", -1, now, "路人乙"));
		assertTrue(other.setClientInfo("5601a1001", null, "1001", true));
		assertTrue(other.sendChat("同一房间", -1, now, "路人甲"));

		VideoPlayerActivity screen = play("1001");
		waitFor(() -> hasChat(screen, "路人甲:同一房间")); // the player's client is in the room
		assertFalse(hasChat(screen, "别的房间"));
		send(screen, "主队加油");
		waitFor(() -> hasChat(screen, ":主队加油"));
		assertEquals("", ((TextView) screen.findViewById(R.id.danmaku_input)).getText().toString());

		// it flies over the video from right to left (drawn as text, which the test canvas keeps)
		DanmakuDisplayer.isDrawingCache = false;
		try {
			View layer = screen.findViewById(R.id.danmaku_view);
			float first = drawnAt(layer, "主队加油");
			Thread.sleep(300);
			assertTrue(drawnAt(layer, "主队加油") < first);
			assertTrue(drawnAt(layer, "路人甲:同一房间") <= layer.getWidth());
		} finally {
			DanmakuDisplayer.isDrawingCache = true;
		}

		// the second client in the room gets it from the signed-in user
		ArrayList<DanmakuChat> got = new ArrayList<>();
		other.getChat(got, 50);
		other.closeClient();
		for (DanmakuChat chat : got) {
			if ("主队加油".equals(chat.chatText)) {
				assertEquals(uid, chat.getUserId());
				return;
			}
		}
		fail("the room did not get the user's chat");
	}

	@Test
	public void theChannelsHotWordsAreListedAndATapPutsOneInTheInput() throws Exception {
		VideoPlayerActivity screen = play("1001");
		screen.findViewById(R.id.danmaku_hotwords_btn).performClick();
		ListView words = (ListView) screen.findViewById(R.id.danmaku_hotwords_list);
		assertEquals(View.VISIBLE, words.getVisibility());
		waitFor(() -> words.getAdapter().getCount() == 3);
		assertEquals("好球！", words.getAdapter().getItem(0));
		words.performItemClick(null, 2, 2);
		assertEquals("裁判呢？", ((TextView) screen.findViewById(R.id.danmaku_input)).getText().toString());
		assertEquals(View.GONE, words.getVisibility());
	}

	@Test
	public void aCommentLongerThanTheMaximumIsRefusedWithTheTip() throws Exception {
		VideoPlayerActivity screen = play("1001");
		char[] text = new char[screen.getResources().getInteger(R.integer.fyzb_danmaku_maxLenght) + 1];
		Arrays.fill(text, '好');
		send(screen, new String(text));
		assertEquals(screen.getString(R.string.damaku_too_long), ShadowToast.getTextOfLatestToast());
		assertEquals(new String(text), ((TextView) screen.findViewById(R.id.danmaku_input)).getText().toString());
		Thread.sleep(600); // a pass of the danmaku queue
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(hasChat(screen, new String(text)));
	}

	@Test
	public void aChannelWithCommentsOffOnTheServerRefusesComments() throws Exception {
		int asked = DanmakuApi.roomsAsked.size();
		VideoPlayerActivity screen = play("1002");
		// the comment setting is read before the room is asked for
		waitFor(() -> DanmakuApi.roomsAsked.subList(asked, DanmakuApi.roomsAsked.size()).contains("1002"));
		send(screen, "能看到吗");
		assertEquals(screen.getString(R.string.danmaku_closed), ShadowToast.getTextOfLatestToast());
		Thread.sleep(600); // a pass of the danmaku queue
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(chats(screen).isEmpty());
	}
}
