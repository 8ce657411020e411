package air.fyzb3;

import static air.fyzb3.AirHost.tab;
import static air.fyzb3.AirHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.adobe.fre.FREObject;
import com.app.anenativeapp.DaquanActivity;
import com.app.anenativeapp.FavoriteActivity;
import com.app.anenativeapp.FeedbackActivity;
import com.app.anenativeapp.FyzbMainActivity;
import com.app.anenativeapp.HotActivity;
import com.app.anenativeapp.SearchResultActivity;
import com.list.cls.Product;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import stubserver.AirApi;

@RunWith(RobolectricTestRunner.class)
public class NativeExtensionTest {

	@Test
	public void initShowsTheServersHotChannelsAndAPickGoesToTheHost() throws Exception {
		// HotActivity sets up nothing when started again within 3 s: only this test starts it.
		AirHost host = new AirHost();
		HotActivity hot = tab(host.init(), "hot", HotActivity.class);
		ListView list = (ListView) hot.findViewById(R.id.searchList);
		until(() -> list.getAdapter() != null);
		assertEquals(10, list.getCount());
		assertEquals("主播小北", ((Product) list.getItemAtPosition(0)).getProductName());

		shadowOf(list).performItemClick(0);
		assertEquals("msg1 1008|主播小北", host.lastEvent());
		assertTrue(hot.isFinishing());
		// AS3 then asks whether to ignore its activation and whether a channel plays.
		assertTrue(host.call("ANF_IgnoreActivate", FREObject.newObject(false)).getAsBool());
		assertFalse(host.call("ANF_IgnoreActivate").getAsBool());
		assertTrue(host.call("ANF_IsPlaying", FREObject.newObject(false)).getAsBool());
		assertFalse(host.call("ANF_IsPlaying").getAsBool());
	}

	@Test
	public void aChannelPickedInTheDirectoryGoesToTheHost() throws Exception {
		AirHost host = new AirHost();
		DaquanActivity directory = tab(host.init(), "daquan", DaquanActivity.class);
		GridView ty = (GridView) directory.findViewById(R.id.tyChannel);
		GridView yx = (GridView) directory.findViewById(R.id.yxChannel);
		until(() -> yx.getAdapter() != null);
		assertEquals(3, ty.getCount());
		assertEquals(4, yx.getCount());

		shadowOf(yx).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("msg1 1005|DOTA2联赛", host.lastEvent());
		assertTrue(directory.isFinishing());
	}

	@Test
	public void theHostsFavouritesAreListedAndAPickGoesToTheHost() throws Exception {
		AirHost host = new AirHost();
		FavoriteActivity none = tab(host.init(), "favorite", FavoriteActivity.class);
		assertEquals(View.VISIBLE, none.findViewById(R.id.noFavorite).getVisibility());

		FavoriteActivity favourites = tab(host.init("1005", "DOTA2联赛", "1010", "卫视综艺"), "favorite", FavoriteActivity.class);
		ListView list = (ListView) favourites.findViewById(R.id.favoriteList);
		until(() -> list.getAdapter() != null);
		assertEquals(2, list.getCount());
		assertEquals("周末综艺大放送", ((Product) list.getItemAtPosition(1)).getProg());

		shadowOf(list).performItemClick(1);
		assertEquals("msg1 1010|卫视综艺", host.lastEvent());
		assertTrue(favourites.isFinishing());
	}

	@Test
	public void toastShowsItsTextAndGetstringReturnsTheNamedString() throws Exception {
		AirHost host = new AirHost();
		assertNull(host.command("toast", "正在加载"));
		assertEquals("正在加载", ShadowToast.getTextOfLatestToast());
		assertEquals("搜索", host.command("getstring", "string.air_search").getAsString());
	}

	@Test
	public void brightnessAndVolumeStepsStayWithinTheirBounds() throws Exception {
		AirHost host = new AirHost();
		Settings.System.putInt(host.activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
		float[] brightness = { 0.5f, 1f, 1f, 0.01f };
		int[] steps = { 50, 60, 60, -150 };
		for (int i = 0; i < steps.length; i++) {
			host.call("ANF_Adjust_Brightness", FREObject.newObject(steps[i]));
			assertEquals(brightness[i], host.activity.getWindow().getAttributes().screenBrightness, 1e-4);
		}

		AudioManager audio = (AudioManager) host.activity.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
		host.call("ANF_Adjust_Sound", FREObject.newObject(3));
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		host.call("ANF_Adjust_Sound", FREObject.newObject(max));
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		host.call("ANF_Adjust_Sound", FREObject.newObject(-max - 1));
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void aSearchListsTheServersResultsAndAPickGoesToTheHost() throws Exception {
		AirHost host = new AirHost();
		FyzbMainActivity main = host.init();
		((EditText) main.findViewById(R.id.searchText)).setText("主播");
		main.findViewById(R.id.searchBtn).performClick();
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		SearchResultActivity search = Robolectric.buildActivity(SearchResultActivity.class, started.intent).setup().get();
		ListView list = (ListView) search.findViewById(R.id.searchList);
		until(() -> list.getAdapter() != null);
		assertEquals(2, list.getCount());
		assertEquals("主播阿杰", ((Product) list.getItemAtPosition(1)).getProductName());

		shadowOf(list).performItemClick(1);
		assertTrue(search.isFinishing());
		shadowOf(main).receiveResult(started.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		assertEquals("msg1 1009|主播阿杰", host.lastEvent());
		assertTrue(main.isFinishing());

		started.intent.putExtra("query", "无此频道");
		SearchResultActivity none = Robolectric.buildActivity(SearchResultActivity.class, started.intent).setup().get();
		TextView noResult = (TextView) none.findViewById(R.id.noResult);
		until(() -> noResult.getText().length() > 0);
		assertEquals("抱歉，没有找到相关频道", noResult.getText().toString());
	}

	@Test
	public void theHomeKeyTellsActionScriptToStopWhileTheServiceRuns() throws Exception {
		AirHost host = new AirHost();
		host.init();
		Context app = host.activity.getApplicationContext();
		// the service the AIR application binds
		ServiceController<com.service.FyzbService> service = Robolectric.buildService(com.service.FyzbService.class).create();
		int events = host.context.getStatusEvents().size();
		app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(events, host.context.getStatusEvents().size());

		app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(events + 1, host.context.getStatusEvents().size());
		assertEquals("msg1 stop", host.lastEvent());

		service.destroy();
		app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(events + 1, host.context.getStatusEvents().size());
	}

	@Test
	public void feedbackReachesTheServer() throws Exception {
		AirHost host = new AirHost();
		FyzbMainActivity main = host.init();
		main.findViewById(R.id.feedbackBtn).performClick();
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		List<Map<String, String>> received = AirApi.feedbacks();
		int before = received.size();
		feedback.findViewById(R.id.submit).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

		((EditText) feedback.findViewById(R.id.feedback)).setText(" 画面\n\n 卡顿 ");
		((EditText) feedback.findViewById(R.id.contact)).setText("QQ 10001");
		feedback.findViewById(R.id.submit).performClick();
		until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before + 1, received.size());
		JSONObject data = new JSONObject(received.get(before).get("data"));
		assertEquals("画面 卡顿", data.getString("suggestion"));
		assertEquals("QQ 10001", data.getString("contact"));
	}
}
