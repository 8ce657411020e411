package com.gallano.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.gallano.TestApp.waitFor;
import static org.robolectric.Shadows.shadowOf;

import air.fyzb3.R;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gallano.TestApp;
import com.gallano.service.FyzbService;
import com.gallano.util.FyzbLoginUtil;
import com.gallano.util.GlobalConfig;
import com.gallano.util.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;


/** Sign-in from the popup and the login screen against the stand-in server, and the session. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	private Application app;
	private FyzbMainActivity2 main;
	private ServiceController<FyzbService> service;

	@Before
	public void setUp() throws Exception {
		TestApp.server();
		app = RuntimeEnvironment.getApplication();
		restartProcess();
		main = Robolectric.buildActivity(FyzbMainActivity2.class).setup().get();
	}

	/**
	 * A new process: the app's start (TestFyzbApplication gives it a fresh GlobalConfig, which loads
	 * the cookie), then its service.
	 */
	private void restartProcess() throws Exception {
		if (service != null) {
			service.destroy();
		}
		shadowOf(app).clearStartedServices();
		app.onCreate();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(FyzbService.class.getName(), started.getComponent().getClassName());
		service = Robolectric.buildService(FyzbService.class, started).create().startCommand(0, 1);
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps as a user does: slower than BasicToolUtil.isFastClick lets through. */
	private static void tap(Activity a, int id) throws Exception {
		Thread.sleep(550);
		a.findViewById(id).performClick();
		idle();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The login popup as the screens show it; a choice opens the login screen it asks for. */
	private View popupChoice(int id) {
		FyzbLoginUtil.instance().showLoginWindow(FyzbMainActivity2.gray_background_mask, main,
				main.findViewById(R.id.main_content));
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertEquals(View.VISIBLE, FyzbMainActivity2.gray_background_mask.getVisibility());
		popup.getContentView().findViewById(id).performClick();
		idle();
		assertFalse(popup.isShowing());
		assertEquals(View.GONE, FyzbMainActivity2.gray_background_mask.getVisibility());
		return popup.getContentView();
	}

	private FyzbLoginActivity openLoginScreen(int choice) {
		popupChoice(choice);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(FyzbLoginActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(FyzbLoginActivity.class, next).setup().get();
	}

	private FyzbLoginActivity register(String nick, String email, String pwd) throws Exception {
		final FyzbLoginActivity screen = openLoginScreen(R.id.fyzb_main_login_regist);
		type(screen, R.id.register_nick, nick);
		type(screen, R.id.register_email, email);
		type(screen, R.id.register_passwd, pwd);
		ShadowToast.reset();
		tap(screen, R.id.register_commit);
		waitFor(() -> screen.isFinishing() || ShadowToast.getLatestToast() != null);
		return screen;
	}

	private FyzbLoginActivity login(String email, String pwd) throws Exception {
		final FyzbLoginActivity screen = openLoginScreen(R.id.login_use_email);
		type(screen, R.id.login_email, email);
		type(screen, R.id.login_passwd, pwd);
		ShadowToast.reset();
		tap(screen, R.id.login_login);
		waitFor(() -> screen.isFinishing() || ShadowToast.getLatestToast() != null);
		return screen;
	}

	private static String unique(String prefix) {
		return prefix + Long.toString(System.nanoTime() % 100000000L, 36);
	}

	private boolean loggedIn() {
		return GlobalConfig.instance().getUserInfo().checkLogin();
	}

	private static String tip(int resId) {
		return RuntimeEnvironment.getApplication().getString(resId);
	}

	@Test
	public void registerThenLoginFromTheScreensFormsTheSession() throws Exception {
		String email = unique("a") + "@mail.example";
		assertTrue(register(unique("n"), email, "secret1").isFinishing());
		GlobalConfig.instance().getUserInfo().logout();
		idle();
		assertFalse(loggedIn());
		shadowOf(app).clearBroadcastIntents();

		FyzbLoginActivity screen = login(email, "secret1");
		assertTrue(screen.isFinishing());
		assertEquals(-2, shadowOf(screen).getResultCode());
		String uid = shadowOf(screen).getResultIntent().getStringExtra("uid");
		assertTrue(loggedIn());
		assertEquals(uid, GlobalConfig.instance().getUserInfo().getUid());
		assertEquals(uid, SharedPreferenceUtil.getString(app, "fyzb_cookie", "uid", null));
		assertEquals(1, TestApp.broadcasts("android.intent.action.Fyzb_User_Change", "login"));
	}

	@Test
	public void theSessionSurvivesARestartAndSoDoesALogout() throws Exception {
		register(unique("n"), unique("b") + "@mail.example", "secret2");
		String yid = GlobalConfig.instance().getUserInfo().getYid();
		assertTrue(loggedIn());
		// the cookie is saved from the request's thread
		waitFor(() -> yid.equals(SharedPreferenceUtil.getString(app, "fyzb_cookie", "y_id", null)));

		restartProcess();
		assertTrue(loggedIn());
		assertEquals(yid, GlobalConfig.instance().getUserInfo().getYid());

		GlobalConfig.instance().getUserInfo().logout();
		idle();
		restartProcess();
		assertFalse(loggedIn());
	}

	@Test
	public void refusalsGiveTheCodesOwnTipsAndNoSession() throws Exception {
		String nick = unique("n"), email = unique("c") + "@mail.example";
		register(nick, email, "secret3");
		GlobalConfig.instance().getUserInfo().logout();
		idle();

		FyzbLoginActivity screen = login(email, "wrong-password");
		assertFalse(screen.isFinishing());
		assertEquals(tip(R.string.login_failed_tip), ShadowToast.getTextOfLatestToast());
		assertFalse(loggedIn());

		type(screen, R.id.login_email, "");
		tap(screen, R.id.login_login);
		assertEquals(tip(R.string.email_empty_tip), ShadowToast.getTextOfLatestToast());
		assertFalse(loggedIn());

		ShadowToast.reset();
		assertFalse(register(nick, unique("d") + "@mail.example", "secret3").isFinishing());
		assertEquals(tip(R.string.register_name_error), ShadowToast.getTextOfLatestToast());
		assertFalse(loggedIn());
	}

	@Test
	public void qqAndWeiboEndInTheStandInsCancel() throws Exception {
		popupChoice(R.id.login_use_qq);
		assertEquals(tip(R.string.auth_cancel), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		popupChoice(R.id.login_use_sina);
		assertEquals(null, ShadowToast.getLatestToast());
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		FyzbLoginActivity screen = openLoginScreen(R.id.login_use_email);
		tap(screen, R.id.login_with_qq);
		assertEquals(tip(R.string.auth_cancel), ShadowToast.getTextOfLatestToast());
		tap(screen, R.id.login_with_sina);
		assertFalse(screen.isFinishing());
		assertFalse(loggedIn());
	}
}
