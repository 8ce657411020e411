/*
 * Shows a video board page with two tabs, each filled by a proxy's content view inside a
 * ViewPager. Tapping a tab header moves the pager, and each page change runs selectedPage to
 * restyle the headers. The title text is chosen from the "name" extra, and the right title button
 * opens a fixed tip dialog. Back key, back button and system back all leave through onBackPressed,
 * which closes with a slide-right animation.
 */
package com.gallano.activity;

import air.fyzb3.R;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallano.postbar.PostbarVideoHotProxy;
import com.gallano.postbar.PostbarVideoNewProxy;
import com.gallano.util.FyzbLoginUtil;
import com.gallano.util.StringUtils;

/**
 * 视频板块页面
 */
public class FyzbPostBarVideoActivity extends FyzbBaseActivity {

	private String name;
	private String postbarId;
	private PostbarVideoNewProxy newVideoProxy;
	private PostbarVideoHotProxy hotVideoProxy;
	private RelativeLayout tv_postbar_layout_left;
	private RelativeLayout tv_postbar_layout_right;
	private TextView tv_postbar_selector_left;
	private TextView tv_postbar_selector_right;
	private View view_video_div_left;
	private View view_video_div_right;
	private ViewPager vp_content;// 内容
	private View login_popup_window_mask;
	private View title_bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_postbar_video);
		// "name" sets the title and is passed to both proxies together with "postbarId".
		name = this.getIntent().getStringExtra("name");
		postbarId = this.getIntent().getStringExtra("postbarId");
		initContent();
	}

	/**
	 * The title bar must be set up first, and the proxies must exist before the adapter is set,
	 * because instantiateItem calls their GetContentView.
	 */
	private void initContent() {
		initTitleBar();
		vp_content = (ViewPager) findViewById(R.id.vp_content);

		login_popup_window_mask = findViewById(R.id.login_popup_window_mask);
		title_bar = findViewById(R.id.layout_title_bar);
		// Position 0 of the pager maps to this proxy and position 1 to the hot proxy; the tab
		// listeners and selectedPage use the same numbering.
		newVideoProxy = new PostbarVideoNewProxy(this, name, postbarId, null);
		hotVideoProxy = new PostbarVideoHotProxy(this, name, postbarId, null);
		vp_content.setAdapter(new AdapterVpMain());
		tv_postbar_layout_left = (RelativeLayout) findViewById(R.id.tv_postbar_layout_left);
		tv_postbar_layout_right = (RelativeLayout) findViewById(R.id.tv_postbar_layout_right);
		tv_postbar_selector_left = (TextView) findViewById(R.id.tv_postbar_selector_left);
		tv_postbar_selector_right = (TextView) findViewById(R.id.tv_postbar_selector_right);
		view_video_div_left = findViewById(R.id.view_video_div_left);
		view_video_div_right = findViewById(R.id.view_video_div_right);

		tv_postbar_layout_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vp_content.setCurrentItem(0, true);
			}
		});

		tv_postbar_layout_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vp_content.setCurrentItem(1, true);
			}
		});

		vp_content.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectedPage(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Styles the headers for the first page, because no page-change event fires for the page
		// shown at start.
		selectedPage(0);
	}

	private TextView fyzb_title_bar_title;
	private Button mBtnLeft;
	private ImageButton mBtnRight;
	private View mTitleBar;

	private void initTitleBar() {
		mTitleBar = findViewById(R.id.fyzb_title_bar);
		fyzb_title_bar_title = (TextView) findViewById(R.id.fyzb_title_bar_title);
		// Only "news" and "video" set a title string; any other name, or null, leaves the layout's
		// own title text.
		if (StringUtils.isEquals("news", name)) {
			fyzb_title_bar_title.setText(getString(R.string.postbar_video_news));
		} else if (StringUtils.isEquals("video", name)) {
			fyzb_title_bar_title.setText(getString(R.string.postbar_video_video));
		}

		mBtnLeft = (Button) findViewById(R.id.fyzb_bar_title_btn_left);
		mBtnRight = (ImageButton) findViewById(R.id.fyzb_title_btn_right);
		mBtnLeft.setBackgroundResource(R.drawable.fyzb_btn_back_inverse);
		mBtnLeft.setPadding(0, 0, 0, 0);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mBtnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder;
				// Above API 11 the builder is created with the app's dialog theme; otherwise the
				// default theme is used.
				if (android.os.Build.VERSION.SDK_INT > 11) {
					builder = new AlertDialog.Builder(FyzbPostBarVideoActivity.this, R.style.Theme_Fyzb_AlertDialog);
				} else {
					builder = new AlertDialog.Builder(FyzbPostBarVideoActivity.this);
				}
				// The second setCancelable(true) overrides the first, so the dialog can be
				// dismissed with back as well as with the OK button.
				builder.setTitle(R.string.unopen_tip_title).setCancelable(false).setMessage(R.string.unopen_tip_msg).setCancelable(true)
						.setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
							}
						}).show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes every result on to the login helper, so an auth flow started from this page gets
		// its callback.
		FyzbLoginUtil.instance().onAuthActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Colors the active header with the selected color and shows only its divider. Indexes other
	 * than 0 and 1 change nothing.
	 */
	private void selectedPage(int index) {
		switch (index) {
			case 0:
				tv_postbar_selector_left.setTextColor(getResources().getColor(R.color.fyzb_color_postbar_video_title_selet));
				tv_postbar_selector_right.setTextColor(getResources().getColor(R.color.fyzb_color_postbar_video_title_unselet));
				view_video_div_left.setVisibility(View.VISIBLE);
				view_video_div_right.setVisibility(View.INVISIBLE);
				break;
			case 1:
				tv_postbar_selector_left.setTextColor(getResources().getColor(R.color.fyzb_color_postbar_video_title_unselet));
				tv_postbar_selector_right.setTextColor(getResources().getColor(R.color.fyzb_color_postbar_video_title_selet));
				view_video_div_left.setVisibility(View.INVISIBLE);
				view_video_div_right.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * Has exactly two pages, and the proxy views are created when the proxies are built in
	 * initContent, not here.
	 */
	private class AdapterVpMain extends PagerAdapter {

		public AdapterVpMain() {
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View view = null;
			switch (position) {
				case 0:
					view = newVideoProxy.GetContentView();
					break;
				case 1:
					view = hotVideoProxy.GetContentView();
					break;
				// Any other position falls back to the new-video view, though getCount limits
				// positions to 0 and 1.
				default:
					view = newVideoProxy.GetContentView();
					break;
			}
			((ViewPager) container).addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back calls onBackPressed here once per press and is not passed on to super.
		switch (event.getKeyCode()) {
			// A repeat count above 0 means the key is being held down; those repeats are still
			// consumed but do not go back again.
			case KeyEvent.KEYCODE_BACK:
				if (event.getRepeatCount() == 0) {
					onBackPressed();
				}
				return true;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.setResult(0);
		this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		finish();
	}
}
