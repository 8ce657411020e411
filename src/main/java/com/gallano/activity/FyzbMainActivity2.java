package com.gallano.activity;

import air.fyzb3.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallano.ad.FyzbExitAdsControl;
import com.gallano.fragment.AllChannelClassifyFragment;
import com.gallano.fragment.GuessFragment;
import com.gallano.fragment.HomePageFragmentV5;
import com.gallano.fun.ShakeFragment;
import com.gallano.gamble.GambleManager;
import com.gallano.util.FyzbLoginUtil;

/**
 * The main screen: a title bar, the tab fragments and the tab bar under them. The static
 * gray_background_mask dims the screen behind popups opened from the tabs.
 */
public class FyzbMainActivity2 extends FyzbBaseActivity implements View.OnClickListener {

	public static View gray_background_mask;

	/** Tab views in the tab bar and the fragments they show. */
	private final SparseArray<Fragment> tabs = new SparseArray<Fragment>();
	private int currentTab = 0;

	private View mTitleBar;
	private boolean isTitleBarVisible = true;

	/** The exit popup that back opens: an ad, an own app or a joke, and "退出应用". */
	private FyzbExitAdsControl exitAds;

	private final HomePageFragmentV5 home = new HomePageFragmentV5();
	private final AllChannelClassifyFragment allChannels = new AllChannelClassifyFragment();

	/**
	 * New channel data: the home tab shows the programs and banners again, the all-channels tab
	 * the categories (once their views exist).
	 */
	private final BroadcastReceiver channelDataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!"all_channels".equals(intent.getStringExtra("reason"))) {
				return;
			}
			if (home.getView() != null) {
				home.updateData();
				home.updateBanner();
			}
			if (allChannels.getView() != null) {
				allChannels.showClassifyField();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main2);
		mTitleBar = findViewById(R.id.fyzb_title_bar);
		((TextView) findViewById(R.id.fyzb_title_bar_title)).setText(R.string.app_name);
		findViewById(R.id.fyzb_title_btn_left).setVisibility(View.GONE);
		// the title bar's personal button opens the personal page ("mine")
		TextView mine = (TextView) findViewById(R.id.fyzb_title_btn_right);
		mine.setText(R.string.personal_page_title);
		mine.setVisibility(View.VISIBLE);
		mine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(FyzbMainActivity2.this, FyzbPersonalPageActivity.class));
			}
		});
		gray_background_mask = findViewById(R.id.gray_background_mask);
		tabs.put(R.id.main_tab_home, home);
		tabs.put(R.id.main_tab_all_channels, allChannels);
		tabs.put(R.id.main_tab_discover, new GuessFragment());
		tabs.put(R.id.main_tab_shake, new ShakeFragment());
		if (savedInstanceState != null) {
			// fragments restored from the saved state give way to the fresh tab fragments
			FragmentTransaction restoredFt = getSupportFragmentManager().beginTransaction();
			for (int i = 0; i < tabs.size(); i++) {
				Fragment restored = getSupportFragmentManager().findFragmentByTag(String.valueOf(tabs.keyAt(i)));
				if (restored != null) {
					restoredFt.remove(restored);
				}
			}
			restoredFt.commit();
		}
		registerReceiver(channelDataReceiver, new IntentFilter("android.intent.action.Fyzb_Update_Channel_data"));
		registerReceiver(gambleRecordReceiver, new IntentFilter("android.intent.action.Fyzb_gamble_has_new_close_gamble_match_record"));

		exitAds = new FyzbExitAdsControl(this, FyzbExitAdsControl.FROM_MAINACTIVITY);
		exitAds.setOnButtonClickListener(new FyzbExitAdsControl.OnButtonClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
		exitAds.setOnADShowErrorListener(new FyzbExitAdsControl.OnADShowErrorListener() {
			@Override
			public void onError() {
				finish();
			}
		});

		// the tab bar's first joined tab opens first
		ViewGroup tabBar = (ViewGroup) findViewById(R.id.main_tab_bar);
		int first = 0;
		for (int i = 0; i < tabBar.getChildCount(); i++) {
			View tab = tabBar.getChildAt(i);
			if (tabs.get(tab.getId()) != null) {
				tab.setVisibility(View.VISIBLE);
				tab.setOnClickListener(this);
				first = first == 0 ? tab.getId() : first;
			}
		}
		if (first != 0) {
			selectTab(first);
		}
		if (savedInstanceState == null) {
			forwardPush(getIntent());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		forwardPush(intent);
	}

	/** A push notification's tap (GetuiMainReceiver) goes on to the screen that reads its action and extras. */
	private void forwardPush(Intent intent) {
		String action = intent.getAction();
		Class<?> target = null;
		if ("android.intent.action.Fyzb_open_mybet_normal".equals(action)
				|| "android.intent.action.Fyzb_open_mybet_champion".equals(action)) {
			target = FyzbGuessMybetsActivity.class;
		} else if ("android.intent.action.Fyzb_open_select_vsource_subscription".equals(action)
				|| "android.intent.action.Fyzb_open_select_vsource_recommend".equals(action)) {
			target = FyzbSelectVSourceActivity.class;
		} else if ("android.intent.action.Fyzb_open_topicreply".equals(action)) {
			target = FyzbPostBarTopicRepliesActivity.class;
		}
		if (target != null) {
			startActivity(new Intent(this, target).setAction(action).putExtras(intent));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		exitAds.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		exitAds.onStop();
	}

	@Override
	public void onBackPressed() {
		exitAds.showADS(findViewById(R.id.main_content), gray_background_mask);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(channelDataReceiver);
		unregisterReceiver(gambleRecordReceiver);
		super.onDestroy();
	}

	/** The Discover tab's badge: results of the user's bets not yet seen. */
	private final BroadcastReceiver gambleRecordReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			findViewById(R.id.main_tab_discover_badge).setVisibility(
					GambleManager.getInstance().getNewCloseGambleMatchRecordNum() > 0 ? View.VISIBLE : View.GONE);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		FyzbLoginUtil.instance().onAuthActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		selectTab(v.getId());
	}

	private void selectTab(int tabId) {
		if (tabId == currentTab) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment old = tabs.get(currentTab);
		if (old != null) {
			ft.hide(old);
			findViewById(currentTab).setSelected(false);
			if (old instanceof ShakeFragment) {
				((ShakeFragment) old).selectFragment(false);
			}
		}
		Fragment fragment = tabs.get(tabId);
		if (fragment instanceof ShakeFragment) {
			((ShakeFragment) fragment).selectFragment(true);
		}
		if (fragment.isAdded()) {
			ft.show(fragment);
		} else {
			ft.add(R.id.main_content, fragment, String.valueOf(tabId));
		}
		ft.commit();
		findViewById(tabId).setSelected(true);
		currentTab = tabId;
	}

	// 隐藏标题栏
	public void hideTitleBar() {
		if (isTitleBarVisible) {
			mTitleBar.setVisibility(View.GONE);
			isTitleBarVisible = false;
		}
	}

	// 恢复标题栏
	public void resumeTitleBar() {
		if (!isTitleBarVisible) {
			mTitleBar.setVisibility(View.VISIBLE);
			isTitleBarVisible = true;
		}
	}
}
