package air.fyzb3;

import static air.fyzb3.AirHost.tab;
import static air.fyzb3.AirHost.until;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.widget.ListView;

import com.adobe.fre.FREObject;
import com.app.anenativeapp.FyzbMainActivity;
import com.app.anenativeapp.HotActivity;
import com.list.cls.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Does the AIR host's part once: creates the extension and its context, calls its functions with
 * FREObjects and prints the status events the context dispatched.
 * Not part of the test run: README's AIR command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AirHostExample {

	@Test
	public void run() throws Exception {
		AirHost host = new AirHost();
		System.out.println("== extension context, functions " + host.context.getFunctions().keySet());
		System.out.println("-> ANENativeFunction1 init, favourites [1005 DOTA2联赛]");
		FyzbMainActivity main = host.init("1005", "DOTA2联赛");
		System.out.print("== " + main.getClass().getSimpleName() + ", tabs");
		for (String tag : new String[] { "hot", "daquan", "favorite" })
			System.out.print(" " + shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tag)).getIndicatorLabel());
		HotActivity hot = tab(main, "hot", HotActivity.class);
		ListView list = (ListView) hot.findViewById(R.id.searchList);
		until(() -> list.getAdapter() != null);
		System.out.println("\n== " + hot.getClass().getSimpleName() + ", the server's hot channels:");
		for (int i = 0; i < list.getCount(); i++) {
			Product p = (Product) list.getItemAtPosition(i);
			System.out.println("  " + p.getProductName() + " | " + p.getProg() + " | " + p.getOnline());
		}
		System.out.println("  [tap] row 2");
		shadowOf(list).performItemClick(1);
		for (String[] e : host.context.getStatusEvents())
			System.out.println("<- status event " + e[0] + " \"" + e[1] + "\"");

		host.command("toast", "开始播放");
		System.out.println("-> ANENativeFunction1 toast: shows \"" + ShadowToast.getTextOfLatestToast() + "\"");
		System.out.println("-> ANENativeFunction1 getstring string.air_search: \""
				+ host.command("getstring", "string.air_search").getAsString() + "\"");
		for (int step : new int[] { 50, 60, 60 }) {
			host.call("ANF_Adjust_Brightness", FREObject.newObject(step));
			System.out.printf("-> ANF_Adjust_Brightness %d: window brightness %.2f%n", step,
					host.activity.getWindow().getAttributes().screenBrightness);
		}
		AudioManager audio = (AudioManager) host.activity.getSystemService(Context.AUDIO_SERVICE);
		for (int step : new int[] { 3, 100 }) {
			host.call("ANF_Adjust_Sound", FREObject.newObject(step));
			System.out.println("-> ANF_Adjust_Sound " + step + ": music volume "
					+ audio.getStreamVolume(AudioManager.STREAM_MUSIC) + " of " + audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		}
	}
}
