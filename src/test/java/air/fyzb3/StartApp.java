package air.fyzb3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallano.FyzbEventControler;
import com.gallano.TestApp;
import com.gallano.channel.Channel;
import com.gallano.channel.ChannelHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Starts the stand-in server, then the app twice as a launcher would (with the services it asks
 * for), prints each screen it reaches with the texts it shows, then plays the first channel of the
 * server's list that can play from the main screen and prints the player.
 * Not part of the test run: README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer.start();
		System.out.println("-- first run");
		run();
		System.out.println("-- second run");
		play(run());
	}

	/** Plays the first channel of the server's list that can play, from the main screen. */
	private static void play(Activity main) throws Exception {
		for (Channel channel : ChannelHelper.instance().getChannelsByType(ChannelHelper.KEY_ALL)) {
			if ("good".equals(channel.getStatus())) {
				Thread.sleep(600);
				System.out.println("  [play] " + channel.getChannelName());
				FyzbEventControler.playChannel(main, channel);
				Intent intent = shadowOf(main).getNextStartedActivity();
				Activity player = Robolectric.buildActivity(
						Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
						.setup().get();
				View loading = player.findViewById(R.id.progressView);
				for (int i = 0; i < 50 && loading != null && loading.getVisibility() == View.VISIBLE; i++) {
					Thread.sleep(100);
					shadowOf(Looper.getMainLooper()).idle();
				}
				show(player);
				return;
			}
		}
	}

	/** Runs the app from its launcher to the last screen it reaches, and returns that screen. */
	private static Activity run() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = null;
		for (int screens = 0; intent != null && screens < 5; screens++) {
			activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			show(activity);
			TestApp.runServices();
			intent = null;
			for (int i = 0; i < 30 && intent == null; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
				intent = shadowOf(activity).getNextStartedActivity();
			}
			ViewPager guide = (ViewPager) activity.findViewById(R.id.fyzb_whatsnew_viewpager);
			if (intent == null && guide != null) {
				guide.setCurrentItem(guide.getAdapter().getCount() - 1);
				shadowOf(Looper.getMainLooper()).idle();
				TextView start = (TextView) activity.findViewById(R.id.tv_start);
				System.out.println("  [tap] " + start.getText());
				start.performClick();
				intent = shadowOf(activity).getNextStartedActivity();
			}
		}
		return activity;
	}

	private static void show(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		texts(activity.getWindow().getDecorView());
	}

	private static void texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i));
			}
		}
	}
}
