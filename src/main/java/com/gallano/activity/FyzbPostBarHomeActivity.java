/*
 * Post-bar home screen with three swipeable pages (home, hot topics, messages), each page's view
 * supplied by its own proxy object. Three tab labels jump to pages, and page changes keep the tab
 * highlight in step. A broadcast receiver, registered in onCreate and unregistered in onDestroy,
 * routes refresh broadcasts to the matching proxy. The right title button shows only on the
 * message page when it has messages and clears them; the unread badge is refreshed on resume and
 * after clearing.
 */
package com.gallano.activity;

import air.fyzb3.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.gallano.postbar.PostbarHomeHomeProxy;
import com.gallano.postbar.PostbarHomeHotTopicsProxy;
import com.gallano.postbar.PostbarHomeMessageProxy;
import com.gallano.postbar.datamanager.PostBarManager;
import com.gallano.util.FyzbLoginUtil;
import com.gallano.util.StringUtils;

public class FyzbPostBarHomeActivity extends FyzbBaseActivity {


	/**
	 * Tab labels; exactly one has its selected state set to match the current page.
	 */
	private TextView tv_postbar_selector_left;
	private TextView tv_postbar_selector_middle;
	private TextView tv_postbar_selector_right;
	/**
	 * Unread-message badge.
	 */
	private TextView tv_newMessage;
	private Button mBtnLeft;
	private Button mBtnRight;
	private ViewPager vp_content;
	private PostbarHomeHomeProxy homeProxy;
	private PostbarHomeHotTopicsProxy hotTopicsProxy;
	private PostbarHomeMessageProxy messageProxy;
	/**
	 * Exposed to other code through getMaskView.
	 */
	private View login_mask;
	private BroadcastReceiver dataBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_postbar_home);
		// Builds the proxies before the receiver is registered, so broadcast callbacks always find
		// them created.
		initContent();
		 dataBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				 // Each refresh action updates only its own page; actions not added to the filter
				 // below never arrive.
				 if (StringUtils.isEquals("android.intent.action.Fyzb_has_refresh_postbars", action)) {
					 homeProxy.upateData();
				 } else 
				 if (StringUtils.isEquals("android.intent.action.Fyzb_incoming_message", action)) {
					 messageProxy.updateData();
				 } else if (StringUtils.isEquals("android.intent.action.Fyzb_has_refresh_hottopics", action)) {
					 hotTopicsProxy.updateData();
				 }
										
			}
		};
		 IntentFilter intentFilter = new IntentFilter();
		 intentFilter.addAction("android.intent.action.Fyzb_has_refresh_postbars"); // 帖吧首页数据更新
		 intentFilter.addAction("android.intent.action.Fyzb_has_refresh_hottopics");// 帖吧首页热点帖子列表更新
		 intentFilter.addAction("android.intent.action.Fyzb_incoming_message");// 通知列表更新
		registerReceiver(dataBroadcastReceiver, intentFilter);
		// Clears PostBarManager's first-enter flag once the screen is set up.
		PostBarManager.getInstance().setFirstEnter(false);
	}
	
	/**
	 * Badge rules: 1 to 9 unread shows the number, more than 9 shows "N", zero hides it; for
	 * example 3 unread shows "3" and 12 unread shows "N".
	 */
	public void checkMessage() {
		if (PostBarManager.getMessageManager().getUnReadMessageNum() > 0) {
			tv_newMessage.setVisibility(View.VISIBLE);
			int unread = PostBarManager.getMessageManager().getUnReadMessageNum();
			if (unread > 0) {
				tv_newMessage.setVisibility(View.VISIBLE);
				if (unread > 9) {
					tv_newMessage.setText("N");
				} else {
					tv_newMessage.setText(String.valueOf(unread));
				}
			} else {
				tv_newMessage.setVisibility(View.GONE);
			}
		} else {
			tv_newMessage.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes activity results on to FyzbLoginUtil so a login flow started from this screen
		// receives its result.
		FyzbLoginUtil.instance().onAuthActivityResult(requestCode, resultCode, data);
	}
	
	public View getMaskView() {
		return login_mask;
	}
	
	private void initContent() {
		initTitleBar();
		login_mask = findViewById(R.id.login_mask);
		tv_newMessage = (TextView) findViewById(R.id.tv_newMessage);
		vp_content = (ViewPager) findViewById(R.id.vp_content);
		// Proxies must exist before the adapter is set, since instantiateItem asks them for their
		// views.
		homeProxy = new PostbarHomeHomeProxy(FyzbPostBarHomeActivity.this, null);
		hotTopicsProxy = new PostbarHomeHotTopicsProxy(FyzbPostBarHomeActivity.this, null);
		messageProxy = new PostbarHomeMessageProxy(FyzbPostBarHomeActivity.this, null);
		vp_content.setAdapter(new AdapterVpMain());
		tv_postbar_selector_left = (TextView) findViewById(R.id.tv_postbar_selector_left);
		tv_postbar_selector_middle = (TextView) findViewById(R.id.tv_postbar_selector_middle);
		tv_postbar_selector_right = (TextView) findViewById(R.id.tv_postbar_selector_right);
		tv_postbar_selector_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				vp_content.setCurrentItem(0, true);
			}
		});
		tv_postbar_selector_middle.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						vp_content.setCurrentItem(1, true);
					}
				});
		tv_postbar_selector_right.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						vp_content.setCurrentItem(2, true);
					}
				});
		// The right button appears only on page 2 when the message list is not empty, and is
		// hidden on every other page.
		vp_content.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				selectedPage(arg0);
				if (arg0 == 2) {
					if (!messageProxy.isEmpty()) {
						mBtnRight.setVisibility(View.VISIBLE);	
					}
				} else {
					mBtnRight.setVisibility(View.GONE);	
				}
 			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		// The pager opens on page 0 without calling onPageSelected, so the first tab is
		// highlighted by hand.
		selectedPage(0);
	}
	
	/**
	 * Index values outside 0 to 2 leave the tabs unchanged.
	 */
	private void selectedPage(int index) {
		switch (index) {
		case 0:
			tv_postbar_selector_left.setSelected(true);
			tv_postbar_selector_middle.setSelected(false);
			tv_postbar_selector_right.setSelected(false);
			break;
		case 1:
			tv_postbar_selector_left.setSelected(false);
			tv_postbar_selector_middle.setSelected(true);
			tv_postbar_selector_right.setSelected(false);
			break;
		case 2:
			tv_postbar_selector_left.setSelected(false);
			tv_postbar_selector_middle.setSelected(false);
			tv_postbar_selector_right.setSelected(true);
			break;
		}
	}
	
	private void initTitleBar() {
		mBtnLeft = (Button) findViewById(R.id.fyzb_title_btn_left);
		mBtnLeft.setBackgroundResource(R.drawable.fyzb_btn_back_inverse);
		mBtnLeft.setPadding(0, 0, 0, 0);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mBtnRight = (Button) findViewById(R.id.fyzb_title_btn_right);
		// Hidden at first; onPageSelected shows it on the message page.
		mBtnRight.setVisibility(View.GONE);
		mBtnRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears all messages, redraws the list, hides the button and recomputes the badge
				// from the new unread count.
				PostBarManager.getMessageManager().clearMessage();
				messageProxy.updateData();
				mBtnRight.setVisibility(View.GONE);
				checkMessage();
			}
		});
	}
	
	@Override
	protected void onResume() {
		// Refreshes home data and the badge each time the screen comes back into view.
		homeProxy.upateData();
		checkMessage();
		super.onResume();
	}
	
	/**
	 * Fixed three-page adapter; positions 0, 1 and 2 map to the three proxies, and any other
	 * position falls back to the home view.
	 */
	private class AdapterVpMain extends PagerAdapter {
		
		public AdapterVpMain() {
			
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View view;
			switch (position) {
			case 0:
				view = homeProxy.GetContentView();
				break;
			case 1:
				view = hotTopicsProxy.GetContentView();
				break;
			case 2:
				view = messageProxy.GetContentView();
				break;
			default:
				view = homeProxy.GetContentView();
				break;
			}
			((ViewPager)container).addView(view);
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
	public void onBackPressed() {
		super.onBackPressed();
		// Plays a slide-right transition as the screen closes.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	
	@Override
	protected void onDestroy() {
		PostBarManager.getMessageManager().sortMessage();
		// Unregistering matches the registration in onCreate; without it the receiver would
		// outlive the activity.
		unregisterReceiver(dataBroadcastReceiver);
		super.onDestroy();
	}
}
