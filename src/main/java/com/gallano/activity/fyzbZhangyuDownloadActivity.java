/*
 * Shows a web page as the background of an install screen for the Zhangyu TV app, with a single
 * button that downloads or installs it. The button label follows ZYTVHelper's state (0 not
 * downloaded, 1 downloading, 2 ready). It is refreshed in onResume and whenever an
 * "android.intent.action.update_coolapp" broadcast arrives. The receiver registered in onCreate is
 * unregistered in onDestroy, where the WebView is also torn down.
 */
package com.gallano.activity;

import air.fyzb3.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.gallano.channel.Channel;
import com.gallano.coolapp.CoolApp;
import com.gallano.coolapp.CoolAppDownloadManager;
import com.gallano.stat.FyzbStatService;
import com.gallano.util.GlobalConfig;
import com.gallano.util.StringUtils;
import com.gallano.util.UIUtils;
import com.gallano.zytv.ZYTVHelper;

public class fyzbZhangyuDownloadActivity extends FyzbBaseActivity {
	WebView wv_background;
	Button btn_download;
	BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FyzbStatService.instance().onPageView("zhangyu_install_page_show");

		this.setContentView(R.layout.activty_download_zhangyutv);
		wv_background = ((WebView) findViewById(R.id.wv_background));
		WebSettings settings = wv_background.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// Keeps every link inside this WebView instead of handing it to another app, and shows a
		// toast when a page fails to load.
		wv_background.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (view != null)
					view.loadUrl(url);
				// Returning true tells the WebView the load was handled here; the URL was already
				// loaded above.
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				UIUtils.showToast(fyzbZhangyuDownloadActivity.this,R.string.webview_error);
			}

		});
		String url = ZYTVHelper.zhangyuDownloadPageUrl;
		// With an empty URL nothing is loaded and the WebView stays blank.
		if (StringUtils.isNotEmpty(url))
			wv_background.loadUrl(url);

		initTitleBar();
		
		// Download progress is reported by broadcast, so the label changes without the user
		// leaving the screen.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (StringUtils.isEquals(intent.getAction(),
						"android.intent.action.update_coolapp")) {
					updatestate();
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.update_coolapp");
		// Must stay paired with the unregisterReceiver call in onDestroy.
		registerReceiver(receiver, intentFilter);
		btn_download = (Button) findViewById(R.id.btn_download);
		btn_download.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// state 2: the package is downloaded and ready to install
				if (ZYTVHelper.getZYTVState(fyzbZhangyuDownloadActivity.this) == 2) {
					// Installing finishes this screen; the download branch below keeps it open so
					// the label can move through its states.
					ZYTVHelper.goToInstall(fyzbZhangyuDownloadActivity.this);
					FyzbStatService.instance().onPageView("zhangyu_install_page_install_app");
					fyzbZhangyuDownloadActivity.this.finish();
				} else {
					CoolApp zhangyuCoolApp = ZYTVHelper.getZhangyuApp();
					// If no app entry is available, the click does nothing.
					if (zhangyuCoolApp != null) {
						CoolAppDownloadManager
								.getInstance()
								.downloadApp(zhangyuCoolApp, 0, fyzbZhangyuDownloadActivity.this);
						FyzbStatService.instance().onPageView("zhangyu_install_page_download_app");
					}
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops, empties and destroys the WebView, then clears the field so the teardown runs only
		// once.
		if (wv_background != null) {
			wv_background.stopLoading();
			wv_background.removeAllViews();
			wv_background.destroy();
			wv_background = null;
		}
		unregisterReceiver(receiver);
	}

	private void initTitleBar() {
		// The title shows the current channel name and is left hidden when there is no current
		// channel.
		Channel currentChannel = GlobalConfig.instance().getCurrentChannel();
		if (currentChannel != null) {
			TextView mtitle = (TextView) findViewById(R.id.fyzb_title_bar_title);
			mtitle.setText(currentChannel.getChannelName());
			mtitle.setVisibility(View.VISIBLE);
		}
		Button mBtnLeft = (Button) findViewById(R.id.fyzb_title_btn_left);
		mBtnLeft.setBackgroundResource(R.drawable.fyzb_btn_back_inverse);
		mBtnLeft.setPadding(0, 0, 0, 0);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fyzbZhangyuDownloadActivity.this.onBackPressed();
			}
		});

		Button mButtonRight = (Button) findViewById(R.id.fyzb_title_btn_right);
		mButtonRight.setVisibility(View.GONE);

	}

	/**
	 * Maps the helper's state to the button text; any value other than 0, 1 or 2 leaves the
	 * previous text in place.
	 */
	private void updatestate() {
		int state = ZYTVHelper.getZYTVState(this);
		if (state == 2) {
			btn_download.setText("点击安装");
		} else if (state == 0) {
			btn_download.setText("点击下载");
		} else if (state == 1) {
			btn_download.setText("正在下载");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes on return, since the download state may have changed while no broadcast
		// reached this screen.
		updatestate();
	}
}
