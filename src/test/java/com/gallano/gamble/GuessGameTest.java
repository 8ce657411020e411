package com.gallano.gamble;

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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallano.TestApp;
import com.gallano.activity.FyzbGuessActivity;
import com.gallano.activity.FyzbLoginActivity;
import com.gallano.activity.FyzbMainActivity2;
import com.gallano.util.GlobalConfig;
import com.handmark.pulltorefresh.library.PullToRefreshStickyListHeadersListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.GambleApi;

/** The Discover tab's guess game against the stand-in game server. */
@RunWith(RobolectricTestRunner.class)
public class GuessGameTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestApp.server();
		GambleApi.reset();
		TestApp.startDataService();
		waitFor(() -> GambleManager.getInstance().getGambleMatchs().containsKey("m102"));
	}

	@After
	public void tearDown() {
		GambleManager.getInstance().stopTraceGambleMatch();
	}

	/** Taps as a user does: slower than BasicToolUtil.isFastClick lets through. */
	static void tap(View v) throws Exception {
		Thread.sleep(550);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return (T) Robolectric.buildActivity((Class<Activity>) (Class<?>) type, intent).setup().get();
	}

	/** Registers a new account from the login screen: the session forms as after any sign-in. */
	static String signIn() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FyzbLoginActivity.class).putExtra("isRegistMode", true);
		final FyzbLoginActivity screen = Robolectric.buildActivity(FyzbLoginActivity.class, intent).setup().get();
		String nick = "g" + Long.toString(System.nanoTime() % 100000000L, 36);
		((TextView) screen.findViewById(R.id.register_nick)).setText(nick);
		((TextView) screen.findViewById(R.id.register_email)).setText(nick + "@mail.example");
		((TextView) screen.findViewById(R.id.register_passwd)).setText("secret1");
		tap(screen.findViewById(R.id.register_commit));
		waitFor(() -> GlobalConfig.instance().getUserInfo().checkLogin()
				&& GlobalConfig.instance().getUserInteractInfo().getMoney() > 0);
		return GlobalConfig.instance().getUserInfo().getUid();
	}

	static List<String> texts(ListAdapter adapter, ListView parent, int id) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, parent);
			out.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return out;
	}

	@Test
	public void theDiscoverTabOpensTheServersMatchList() throws Exception {
		FyzbMainActivity2 main = Robolectric.buildActivity(FyzbMainActivity2.class).setup().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_tab_discover).getVisibility());
		tap(main.findViewById(R.id.rl_guess));

		FyzbGuessActivity guess = next(main, FyzbGuessActivity.class);
		ListView list = ((PullToRefreshStickyListHeadersListView) guess.findViewById(R.id.fyzb_guess_list)).getRefreshableView();
		List<String> titles = texts(list.getAdapter(), list, R.id.fyzb_guess_game_title);
		assertEquals("[北京国安 : 上海上港, 湖人 : 勇士, 广州恒大 : 山东鲁能]", titles.toString());
		assertEquals(View.VISIBLE, guess.findViewById(R.id.layout_header).getVisibility());
	}
}
