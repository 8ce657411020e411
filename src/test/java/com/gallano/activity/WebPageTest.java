package com.gallano.activity;

import static com.gallano.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.fyzb3.R;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.alipay.android.app.sdk.AliPay;
import com.gallano.TestApp;
import com.gallano.activity.player.VideoPlayerActivity;
import com.gallano.util.GlobalConfig;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Pages in the app's web views. Robolectric's WebView runs no script: the test reads the page from
 * the stand-in server and makes its JavaScript calls on the object the screen gave the page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

	@Before
	public void setUp() {
		TestApp.server();
	}

	private static String fetch(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes("UTF-8"));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;)
				out.write(b, 0, n);
		}
		return out.toString("UTF-8");
	}

	/** Calls the page's script would make: the arguments of window.handler.recall('...'). */
	private static List<String> recalls(String page) {
		List<String> calls = new ArrayList<String>();
		Matcher m = Pattern.compile("handler\\.recall\\('([^']*)'\\)").matcher(page);
		while (m.find())
			calls.add(m.group(1));
		return calls;
	}

	private static void call(Object js, String method, String arg) throws Exception {
		java.lang.reflect.Method m = js.getClass().getMethod(method, String.class);
		m.setAccessible(true);
		m.invoke(js, arg);
	}

	@Test
	public void thePagesScriptPlaysItsChannelAndItsBuyCallOpensTheTicketScreenWhichSendsASignedOutUserToLogin()
			throws Exception {
		String url = "http://mediaplay.example/event/match.html";
		Intent open = new Intent().putExtra("KEY_URL", url);
		FyzbPlayWebViewActivity screen = Robolectric.buildActivity(FyzbPlayWebViewActivity.class, open).setup().get();
		WebView web = (WebView) screen.findViewById(R.id.fyzb_webview);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		List<String> calls = recalls(fetch(url, null));
		Object handler = shadowOf(web).getJavascriptInterface("handler");

		Thread.sleep(600); // no fast click
		call(handler, "recall", calls.get(0));
		Intent player = shadowOf(screen).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("1002", player.getStringExtra("channelID"));
		assertEquals("篮球频道", GlobalConfig.instance().getCurrentChannel().getChannelName());

		call(handler, "recall", calls.get(1));
		Intent tickets = shadowOf(screen).getNextStartedActivity();
		assertEquals(FyzbBuyTicketsActivity.class.getName(), tickets.getComponent().getClassName());
		FyzbBuyTicketsActivity buy = Robolectric.buildActivity(FyzbBuyTicketsActivity.class, tickets).setup().get();
		assertEquals(FyzbLoginActivity.class.getName(), shadowOf(buy).getNextStartedActivity().getComponent().getClassName());
		assertTrue(buy.isFinishing());
	}

	@Test
	public void aSignedInUsersTicketOrderReachesTheAlipayStandInAndEndsUnpaid() throws Exception {
		TestApp.signIn();
		FyzbBuyTicketsActivity buy = Robolectric.buildActivity(FyzbBuyTicketsActivity.class).setup().get();
		buy.findViewById(R.id.pay_10).performClick();
		FyzbBuyTicketsChooseActivity choose = TestApp.next(buy, FyzbBuyTicketsChooseActivity.class);
		ShadowToast.reset();
		choose.findViewById(R.id.sure_btn).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("用户中途取消", ShadowToast.getTextOfLatestToast());
		assertTrue(AliPay.lastOrder.contains("total_fee=\"10\""));
	}

	@Test
	public void theSignaturePagesAnswerShowsItsResultImage() throws Exception {
		String url = "http://mediaplay.example/sign/index.html";
		Intent open = new Intent().putExtra("KEY_URL", url).putExtra("KEY_SHARE_URL", "http://www.apphost.example/app");
		assertTrue(TestApp.exported(SignatureWebviewActivity.class));
		SignatureWebviewActivity screen = Robolectric.buildActivity(SignatureWebviewActivity.class, open).setup().get();
		WebView web = (WebView) screen.findViewById(R.id.fyzb_webview);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());

		// the user signs: the form posts to signupload, and the page that comes back has finished
		String upload = "http://mediaplay.example/sign/signupload";
		String answer = fetch(upload, "name=%E5%B0%8F%E6%98%8E");
		shadowOf(web).getWebViewClient().onPageFinished(web, upload);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.local_obj.resolveResult("));
		call(shadowOf(web).getJavascriptInterface("local_obj"), "resolveResult", "<head>" + answer + "</head>");

		View result = screen.findViewById(R.id.ly_result);
		waitFor(() -> result.getVisibility() == View.VISIBLE);
		String img = answer.replaceAll("(?s).*\"imgurl\":\"([^\"]+)\".*", "$1");
		waitFor(() -> ImageLoader.getInstance().getDiscCache().get(img) != null);
		assertEquals(View.GONE, web.getVisibility());
	}
}
