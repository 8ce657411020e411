/*
 * Runs a sign-up page in a WebView and, once an upload succeeds, swaps it for a result screen that
 * can save or share the returned image. onCreate loads the URL from the intent and injects a
 * script into any page whose URL contains "signupload", which hands the page body to the
 * "local_obj" bridge. The bridge callback parses success, imgurl and tip, and posts IMG_COMMITED
 * to WWHandler, which calls showResultView. showResultView destroys the WebView, shows the result
 * layout and wires the save and share buttons. The isWebViewEnable flag it clears makes onResume
 * rebuild the result view and stops back presses going through web history.
 */
package com.gallano.activity;

import air.fyzb3.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import com.gallano.WeakHandler;
import com.gallano.stat.FyzbStatProxy;
import com.gallano.stat.StatEnum;
import com.gallano.ui.FyzbWebView;
import com.gallano.util.BasicToolUtil;
import com.gallano.util.GlobalConfig;
import com.gallano.util.ImageLoaderUtil;
import com.gallano.util.StringUtils;
import com.gallano.util.UIUtils;
import com.gallano.webview.InJavaScriptLocalObj;
import com.gallano.webview.LocalJavaScriptCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SignatureWebviewActivity extends FyzbBaseActivity {
	private String url = "";
	private FyzbWebView mWebView = null;
	private View mResultView = null;
	/**
	 * True while the WebView is showing; showResultView sets it false, and onResume and
	 * onBackPressed read it.
	 */
	private boolean isWebViewEnable = true;
	/**
	 * Set from the "imgurl" field of the bridge JSON; used as the disk-cache key and as the image
	 * to display.
	 */
	private String imgUrl = null;
	/**
	 * Stays empty until downloadImg copies the cached image; after that, an existing file at this
	 * path is reused instead of copied again.
	 */
	private String downloadImgPath = "";
	/**
	 * Default share text; the bridge callback replaces it with the page's "tip", plus a download
	 * line and shareurl when shareurl is non-empty.
	 */
	private String shareTip = "我参加了#百万粉丝签名赠教授#活动，你也快来参加";
	private String shareurl = "";
	/**
	 * The bridge callback posts here so that view changes run on the handler's thread, the UI
	 * thread that ran onCreate; when getOwner returns null the message is dropped.
	 */
	private static class WWHandler extends WeakHandler<SignatureWebviewActivity> {
		protected static final int IMG_COMMITED = 1;
		protected static final int IMG_DOWNLOADED = 2;
		public WWHandler(SignatureWebviewActivity owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			SignatureWebviewActivity thiz = getOwner();
			if (thiz != null) {
				switch (msg.what) {
				case IMG_COMMITED:
					thiz.showResultView();
					break;
				case IMG_DOWNLOADED:
					UIUtils.showToast(thiz,R.string.tip_download_success);
					break;
				default:
					break;
				}
			}
		}
	};
	private static final int SHARE_DIALOG_ID = 0x100;
	private WWHandler mHandler;

	private IWXAPI api = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = getIntent().getExtras();
		shareurl = data.getString("KEY_SHARE_URL");
		url = data.getString("KEY_URL");
		// An empty KEY_URL finishes the activity before any layout or WebView is set up, so
		// nothing below runs.
		if(StringUtils.isEmpty(url)){
			finish();
		}else{
			boolean isLandscape = data.getBoolean("KEY_IS_LANDSCAPE");
			if (isLandscape) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			setContentView(R.layout.layout_webview_for_signature);

			View mTitle = findViewById(R.id.fyzb_title_bar_title);
			mTitle.setVisibility(View.GONE);
			View mLeftBtn = findViewById(R.id.fyzb_title_btn_left);
			mLeftBtn.setVisibility(View.VISIBLE);
			mLeftBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});

			Button mRightBtn = (Button) findViewById(R.id.fyzb_title_btn_right);
			mRightBtn.setVisibility(View.GONE);

			mHandler = new WWHandler(this);

			mResultView = findViewById(R.id.ly_result);

			mWebView = (FyzbWebView) findViewById(R.id.fyzb_webview);
			WebSettings websetting = mWebView.getSettings();

			websetting.setJavaScriptEnabled(true);
			websetting.setUseWideViewPort(true);
			websetting.setLoadWithOverviewMode(true);
			// Gets the page text that onPageFinished injects through the "local_obj" name
			// registered below.
			InJavaScriptLocalObj jScriptLocalObj = new InJavaScriptLocalObj();

			jScriptLocalObj.setCallback(new LocalJavaScriptCallback() {

				@Override
				public void resolveResult(String json) {
					try {
						if (StringUtils.isNotEmpty(json)) {
							json = json.substring(json.indexOf("{"), json.lastIndexOf("}") + 1);
							JSONObject js = new JSONObject(json);
							boolean isSuccess = false;
							// If "success" is missing, isSuccess stays false but the fields below
							// are still read; only an explicit false with a live WebView reloads
							// the start URL and stops here.
							try {
								isSuccess = js.getBoolean("success");
								if(!isSuccess){
									if(mWebView!=null){
										mWebView.loadUrl(url);
										return;
									}
								}
							} catch (Exception e) {

							}
							try {
								imgUrl = js.getString("imgurl");
							} catch (Exception e) {
							}
							// A missing "tip" throws before the assignment, so the previous
							// shareTip is kept without the download suffix.
							try {
								shareTip = js.getString("tip");
								if(StringUtils.isNotEmpty(shareurl)){
									shareTip+="  "+GlobalConfig.instance().getResources().getString(R.string.share_download)+shareurl;
								}
							} catch (Exception e) {
							}	
							// Only a successful result switches to the result view, via the
							// handler.
							if(isSuccess)
								mHandler.sendEmptyMessage(WWHandler.IMG_COMMITED);

						}
					} catch (JSONException e1) {

					}

				}

			});
			// The name must match window.local_obj in the script injected by onPageFinished.
			mWebView.addJavascriptInterface(jScriptLocalObj, "local_obj");

			mWebView.setWebViewClient(new WebViewClient() {

				// Every navigation is loaded inside this same WebView and reported as handled, so
				// links never leave the activity.
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (view != null)
						view.loadUrl(url);
					return true;
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					UIUtils.showToast(SignatureWebviewActivity.this, R.string.webview_error);
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// Only upload-result pages trigger the script, which wraps the body HTML in
					// head tags and passes it to resolveResult.
					if (StringUtils.isNotEmpty(url) && url.contains("signupload")) {
						view.loadUrl("javascript:window.local_obj.resolveResult('<head>'+"
								+ "document.getElementsByTagName('body')[0].innerHTML+'</head>');");
					}
					super.onPageFinished(view, url);
				}
			});
			mWebView.loadUrl(url);
		}
	}
	
	private boolean downloadImg(){
		if(!StringUtils.isEmpty(imgUrl)){
			if(StringUtils.isNotEmpty(downloadImgPath)&&new File(downloadImgPath).exists()){
				return true;
			}
			File imgFile = ImageLoader.getInstance().getDiscCache().get(imgUrl);
			if (imgFile != null) {
				String path = BasicToolUtil.getSDCardDir();
				if(path!=null){
					String file = path+File.separator+"fyzb_"+imgUrl.substring(imgUrl.lastIndexOf('/')+1);
					if(BasicToolUtil.copyFile(imgFile.getAbsolutePath(),file)){
						downloadImgPath = file;							
					}
					return true;
				}
			} 
		}	
		return false;
	}

	/**
	 * Called first from the handler and again from each onResume once the flag is false, so the
	 * animations replay and the buttons are rewired. The later calls skip the WebView steps
	 * because destroyWebView has nulled it.
	 */
	private void showResultView() {
		isWebViewEnable = false;
		if (mWebView != null) {
			mWebView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right_out));
			mWebView.setVisibility(View.GONE);
		}
		destroyWebView();
		mResultView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right_in));
		mResultView.setVisibility(View.VISIBLE);
		initResultView();
	}

	private void initResultView() {
		ImageView img = ((ImageView) findViewById(R.id.ly_result_img));
		ImageLoader.getInstance().displayImage(imgUrl, img, ImageLoaderUtil.getDisplayImageOptions());
		findViewById(R.id.ly_btn_save).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The image must already be in the disk cache, where displayImage puts it; until
				// then the user only gets a hold-on toast.
				File imgFile = ImageLoader.getInstance().getDiscCache().get(imgUrl);
				if(imgFile!=null&&imgFile.exists()){
					downloadImg();
					Context c = GlobalConfig.instance().getApplicationContext();
					if(StringUtils.isNotEmpty(downloadImgPath)&&(new File(downloadImgPath).exists())){
						// Asks the media scanner to index the copied file so it appears in the
						// photo album.
						c.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(downloadImgPath))));
						UIUtils.showToast(c, R.string.tip_saved_to_photo_album);
					}else{
						UIUtils.showToast(c, R.string.tip_save_failed);
					}						
				}else{
					UIUtils.showToast(GlobalConfig.instance().getApplicationContext(), R.string.tip_hold_on);
				}
				
			}
		});
		findViewById(R.id.ly_btn_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				File imgFile = ImageLoader.getInstance().getDiscCache().get(imgUrl);
				if(imgFile!=null&&imgFile.exists()){
					downloadImg();
					try {
						View dialogView = LayoutInflater.from(SignatureWebviewActivity.this).inflate(R.layout.view_share_dialog,null);
						// Builders on API levels above 11 use the themed constructor; older ones
						// use the default theme.
						AlertDialog.Builder builder = (Build.VERSION.SDK_INT > 11 ? new AlertDialog.Builder(SignatureWebviewActivity.this,R.style.Theme_Fyzb_AlertDialog)
								: new AlertDialog.Builder(SignatureWebviewActivity.this));
						builder.setView(dialogView);
						builder.setCancelable(true);
						builder.setNeutralButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface paramDialogInterface, int paramInt) {
								if(paramDialogInterface!=null){
									paramDialogInterface.dismiss();
								}
							}
						});
						final AlertDialog dialog = builder.create();
						dialogView.findViewById(R.id.share_more).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try{
									// The share sends the image as a stream only when the SD copy
									// exists, and always includes shareTip as text; the stat event
									// is logged only if the chooser starts without throwing.
									Intent intent = new Intent(Intent.ACTION_SEND);
									intent.setType("image/*");
									if(StringUtils.isNotEmpty(downloadImgPath)&&(new File(downloadImgPath).exists())){
										intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(downloadImgPath)));
									}
									intent.putExtra(Intent.EXTRA_TEXT, shareTip );
									intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(Intent.createChooser(intent, getTitle()));
									FyzbStatProxy.instance().onEvent(SignatureWebviewActivity.this,StatEnum.SHARE,"banner_share_more");
								}catch(Exception e){}
								if(dialog!=null){
									dialog.dismiss();
								}
							}
						});
						dialogView.findViewById(R.id.share_to_weixin_pyq).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(dialog!=null){
									dialog.dismiss();
								}
							}
						});
						dialog.getWindow().setGravity(Gravity.CENTER);
						dialog.show();
					} catch (Exception e) {

					}
				}else{
					UIUtils.showToast(GlobalConfig.instance().getApplicationContext(), R.string.tip_hold_on);
				}
			}
		});
	}

	/**
	 * Stops, empties and destroys the WebView, then nulls the field so onResume, onStop,
	 * onBackPressed and a repeat call all skip it.
	 */
	private void destroyWebView() {
		if (mWebView != null) {
			mWebView.stopLoading();
			mWebView.removeAllViews();
			mWebView.destroy();
			mWebView = null;
		}
	}

	@Override
	protected void onResume() {
		if(!isWebViewEnable){
			showResultView();				
		}	
		if (mWebView != null)
			mWebView.onResume();
		super.onResume();
	}
	@Override
	public void onBackPressed() {
		// While the page is showing, back first walks the web history; on the result view, or with
		// no history left, it leaves the activity.
		if (isWebViewEnable) {
			if (mWebView != null) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
					return;
				}
			}
		}
		super.onBackPressed();
	}

	@Override
	protected void onStop() {
		// Pairs with the onResume call so the WebView pauses while the activity is not visible.
		if (mWebView != null)
			mWebView.onPause();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		destroyWebView();
		super.onDestroy();
		if (api != null) {
			api.unregisterApp();
		}
	}
}
