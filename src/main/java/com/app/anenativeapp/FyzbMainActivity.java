package com.app.anenativeapp;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;

import com.adobe.fre.FREContext;
import com.talrabex.EventManager;

/**
 * The AIR version's native main screen, opened by the extension's init: tabs over the hot (0),
 * all-channels (1) and favourites (2) lists, a search box and a feedback button. It holds the
 * state those screens share; zbData and allChData start as the literal "", which their readers
 * compare by identity.
 */
public class FyzbMainActivity extends TabActivity {
	public static FREContext freContext = null;
	public static String zbData = "";
	public static String allChData = "";
	public static String favInfo = "";
	public static String backTag = "";
	public static String appID = "";
	public static String curVersion = "";
	public static Context context = null;
	/** The tab shown, which is also its EventManager timing key. */
	public static int preTab = 0;
	public static boolean baiduTimeStatOk = true;

	private static final int REQUEST_SEARCH = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(freContext.getResourceId("layout.layout_fyzbmain"));
		final TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("hot").setIndicator("热门").setContent(new Intent(this, HotActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("daquan").setIndicator("大全").setContent(new Intent(this, DaquanActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("favorite").setIndicator("收藏").setContent(new Intent(this, FavoriteActivity.class)));
		// The application's and the first tab's timings begin; each tab change ends one and begins the next.
		preTab = 0;
		EventManager.manageEvent(this, -1, 4);
		EventManager.manageEvent(this, -1, preTab);
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				EventManager.manageEvent(FyzbMainActivity.this, preTab, tabHost.getCurrentTab());
				preTab = tabHost.getCurrentTab();
			}
		});

		final EditText searchText = (EditText) findViewById(freContext.getResourceId("id.searchText"));
		findViewById(freContext.getResourceId("id.searchBtn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FyzbMainActivity.this, SearchResultActivity.class);
				intent.putExtra("query", searchText.getText().toString().trim());
				startActivityForResult(intent, REQUEST_SEARCH);
			}
		});
		findViewById(freContext.getResourceId("id.feedbackBtn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(FyzbMainActivity.this, FeedbackActivity.class));
			}
		});
	}

	/** A channel picked among the search results goes to the host as msg1 "cid|name", and the screen closes. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SEARCH && resultCode == 0 && data != null && data.hasExtra("cid")) {
			EventController.dispatchAneEvent(freContext, "msg1", data.getStringExtra("cid"));
			finish();
		}
	}

	/** Back, in any tab, leaves the application: the host gets msg1 "exit". */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				EventController.exitApplication(this, freContext, "msg1", "exit");
				finish();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
