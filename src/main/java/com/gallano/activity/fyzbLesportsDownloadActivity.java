/*
 * Shows a download page for another app: a WebView loads LesportsHelper's page URL behind a single
 * download button. The button label follows LesportsHelper.getLesportsState and is refreshed in
 * onResume and whenever an "android.intent.action.update_coolapp" broadcast arrives. Clicking
 * installs the app when the state is 2 and closes the page; otherwise it starts a download through
 * CoolAppDownloadManager. The receiver registered in onCreate is unregistered in onDestroy, and
 * each step logs a page-view stat.
 */
package com.gallano.activity;

import air.fyzb3.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.gallano.channel.Channel;
import com.gallano.coolapp.CoolApp;
import com.gallano.coolapp.CoolAppDownloadManager;
import com.gallano.lesports.LesportsHelper;
import com.gallano.stat.FyzbStatService;
import com.gallano.util.GlobalConfig;
import com.gallano.util.StringUtils;
import com.gallano.util.UIUtils;

public class fyzbLesportsDownloadActivity extends FyzbBaseActivity{
	Button btn_download;
	WebView wv_background;
	BroadcastReceiver receiver ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FyzbStatService.instance().onPageView("zhangyu_install_page_show");
		setContentView(R.layout.activty_download_zhangyutv);
		wv_background = (WebView) findViewById(R.id.wv_background);
		WebSettings settings = wv_background.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		wv_background.setWebViewClient(new WebViewClient() {

			// Keeps every link inside this WebView and marks it handled.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (view != null)
					view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				UIUtils.showToast(fyzbLesportsDownloadActivity.this, R.string.webview_error);
			}
		});
	
		String url = LesportsHelper.lesportsDownloadPageUrl;
		// With an empty page URL nothing is loaded and the WebView stays blank, but the button
		// still works.
		if (StringUtils.isNotEmpty(url)) {
			wv_background.loadUrl(url);
		}
		initTitleBar();
		
		// Relabels the button whenever the download manager broadcasts a progress change, so the
		// label follows an ongoing download.
		receiver = new BroadcastReceiver(){
		        @Override
		        public void onReceive(Context context, Intent intent) {
		        	if (StringUtils.isEquals(intent.getAction(), "android.intent.action.update_coolapp")) {
		        		updatestate();
		        	}		        	
		        }
		};
		IntentFilter intentFilter = new IntentFilter();//创建IntentFilter对象
		intentFilter.addAction("android.intent.action.update_coolapp");
		this.registerReceiver(receiver, intentFilter);//注册Broadcast Receiver
		btn_download = (Button) findViewById(R.id.btn_download);
		btn_download.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// State 2 is the one updatestate labels as install, so this click installs and
				// closes the page; any other state starts a download instead.
				if(LesportsHelper.getLesportsState(fyzbLesportsDownloadActivity.this)==2){
					LesportsHelper.goToInstall(fyzbLesportsDownloadActivity.this);
					FyzbStatService.instance().onPageView("zhangyu_install_page_install_app");
					finish();
				}else{
					CoolApp app = LesportsHelper.getLesportsApp();
					// A null app leaves the click with no effect.
					if(app!=null){
						CoolAppDownloadManager.getInstance(). downloadApp(app, 0, fyzbLesportsDownloadActivity.this);
						FyzbStatService.instance().onPageView("zhangyu_install_page_download_app");
					}
				}
			}
		});

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(wv_background!=null){		
			wv_background.stopLoading();
			wv_background.removeAllViews();
			wv_background.destroy();
			wv_background = null;
		}
		// Matches the registerReceiver call in onCreate; the receiver is registered exactly once
		// per instance.
		unregisterReceiver(receiver);
	}
	private void initTitleBar() {
		// Without a current channel the title view keeps its layout default.
		Channel channel = GlobalConfig.instance().getCurrentChannel();
		if (channel != null) {
			TextView mtitle = (TextView) findViewById(R.id.fyzb_title_bar_title);
			mtitle.setText(channel.getChannelName());
			mtitle.setVisibility(View.VISIBLE);
		}
		Button mBtnLeft = (Button) findViewById(R.id.fyzb_title_btn_left);
		mBtnLeft.setBackgroundResource(R.drawable.fyzb_btn_back_inverse);
		mBtnLeft.setPadding(0, 0, 0, 0);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		Button mBtnRight = (Button) findViewById(R.id.fyzb_title_btn_right);
		mBtnRight.setVisibility(View.GONE);
	}
	private void updatestate() {
		// Maps state 2, 0 and 1 to the install, download and downloading labels; any other value
		// leaves the current text unchanged.
		final int state = LesportsHelper.getLesportsState(this);
		if(state==2){
			btn_download.setText("点击安装");
		}else if(state==0){
			btn_download.setText("点击下载");
		}else if(state==1){
			btn_download.setText("正在下载");
		}
	}
	@Override
	protected void onResume() {
		// Re-reads the state on every return, since an install or a download may have finished
		// while the page was hidden.
		super.onResume();
		updatestate();
	}
}
