package com.gallano.activity;

import air.fyzb3.R;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallano.postbar.PostBarTopicItemAdapter;
import com.gallano.postbar.datamanager.PostBarManager;
import com.gallano.postbar.datamanager.entityclass.PostBar;
import com.gallano.postbar.datamanager.entityclass.Topic;
import com.gallano.postbar.datamanager.entityclass.TopicList;
import com.gallano.postbar.datamanager.listener.GetTopicListListener;
import com.gallano.util.FyzbLoginUtil;
import com.gallano.util.GlobalConfig;
import com.gallano.util.ImageLoaderUtil;
import com.gallano.util.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 一个吧的话题列表. Extras: postbarId, postbarName (callers may pass "未知吧"; the real name comes
 * with the list), barHome (opened from the bar home). Topics come newest reply first, a page at a
 * time (more at the end of the list, all again on a pull). The header opens the bar's info page,
 * the title bar's right button writes a new topic.
 */
public class FyzbPostBarTopicesActivity extends FyzbBaseActivity {

	private static final int PAGE_SIZE = 20;
	private static final int REQUEST_NEW_TOPIC = 1;
	/** Topics are listed by the time of their last reply; the cursor is that of the last row. */
	private static final String ORDER = "lastTime";

	private String postbarId;
	private boolean barHome;
	private PostBar postBar;

	private TextView mTitle;
	private View mLoginMask;
	private View mLoading;
	private PullToRefreshListView mListView;
	private View mHeader;
	private TextView mFooter;
	private PostBarTopicItemAdapter mAdapter;
	private boolean loadingMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_postbar_topices);
		postbarId = getIntent().getStringExtra("postbarId");
		barHome = getIntent().getBooleanExtra("barHome", false);
		if (StringUtils.isEmpty(postbarId)) {
			finish();
			return;
		}

		mTitle = (TextView) findViewById(R.id.fyzb_title_bar_title);
		mTitle.setText(getIntent().getStringExtra("postbarName"));
		Button back = (Button) findViewById(R.id.fyzb_title_btn_left);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		Button newTopic = (Button) findViewById(R.id.fyzb_title_btn_right);
		newTopic.setText(R.string.postbar_new_topic);
		newTopic.setVisibility(View.VISIBLE);
		newTopic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!GlobalConfig.instance().getUserInfo().checkLogin()) {
					FyzbLoginActivity.from = "postBar";
					FyzbLoginUtil.instance().showLoginWindow(mLoginMask, FyzbPostBarTopicesActivity.this, mTitle);
				} else {
					Intent intent = new Intent(FyzbPostBarTopicesActivity.this, FyzbPostBarNewTopicActivity.class);
					intent.putExtra("postbarId", postbarId);
					startActivityForResult(intent, REQUEST_NEW_TOPIC);
				}
			}
		});
		mLoginMask = findViewById(R.id.login_mask);
		mLoading = findViewById(R.id.loading_view);

		mListView = (PullToRefreshListView) findViewById(R.id.plv_topics);
		mListView.setShowIndicator(false);
		ListView list = mListView.getRefreshableView();
		LayoutInflater inflater = LayoutInflater.from(this);
		mHeader = inflater.inflate(R.layout.layout_postbar_topices_header, list, false);
		mHeader.setVisibility(View.GONE);
		mHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FyzbPostBarTopicesActivity.this, FyzbPostBarIndexActivity.class);
				intent.putExtra("bar_bean", postBar);
				startActivity(intent);
			}
		});
		list.addHeaderView(mHeader, null, false);
		View foot = inflater.inflate(R.layout.layout_postbar_bar_foot, list, false);
		mFooter = (TextView) foot.findViewById(R.id.tv_foot_info);
		list.addFooterView(foot, null, false);
		mAdapter = new PostBarTopicItemAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull header and the bar header come before the topics.
				Topic topic = mAdapter.getItem(position - 2);
				Intent intent = new Intent(FyzbPostBarTopicesActivity.this, FyzbPostBarTopicRepliesActivity.class);
				intent.putExtra("tid", topic.get_id());
				intent.putExtra("from", "Bar");
				intent.putExtra("barHome", barHome);
				startActivity(intent);
			}
		});
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次更新于" + DateUtils.formatDateTime(
						FyzbPostBarTopicesActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL));
				loadFirstPage();
			}
		});
		mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				loadMore();
			}
		});
		mLoading.setVisibility(View.VISIBLE);
		loadFirstPage();
	}

	private void loadFirstPage() {
		PostBarManager.getInstance().getTopicList(ORDER, postbarId, 0, PAGE_SIZE, -1, new GetTopicListListener() {
			@Override
			public void onResult(final TopicList topicList, long lastTime) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mListView.onRefreshComplete();
						mLoading.setVisibility(View.GONE);
						if (topicList.getRet() != 0) {
							mFooter.setText(R.string.bar_topic_list_fail);
							return;
						}
						showBar(topicList.getPostBar());
						mAdapter.updateData(topicList.getTopics());
						mFooter.setText(mAdapter.getCount() == 0 ? getString(R.string.bar_topic_list_none) : "");
					}
				});
			}
		});
	}

	/** The next page after the last row; a page that no longer follows the list is dropped. */
	private void loadMore() {
		if (loadingMore || mAdapter.getCount() == 0) {
			return;
		}
		loadingMore = true;
		mFooter.setText(R.string.bar_loading);
		PostBarManager.getInstance().getTopicList(ORDER, postbarId, mAdapter.getlastTime(), PAGE_SIZE, 1, new GetTopicListListener() {
			@Override
			public void onResult(final TopicList topicList, final long lastTime) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadingMore = false;
						mFooter.setText("");
						if (topicList.getRet() == 0 && lastTime == mAdapter.getlastTime()) {
							mAdapter.addData(topicList.getTopics());
						}
					}
				});
			}
		});
	}

	private void showBar(PostBar bar) {
		if (bar == null) {
			return;
		}
		postBar = bar;
		mTitle.setText(bar.getName());
		ImageLoader.getInstance().displayImage(bar.getPicture(), (ImageView) mHeader.findViewById(R.id.iv_postbar_icon),
				ImageLoaderUtil.getDisplayCoolAppImageOptions());
		((TextView) mHeader.findViewById(R.id.tv_postbar_name)).setText(bar.getName());
		((TextView) mHeader.findViewById(R.id.tv_postbar_message)).setText(StringUtils.ensureNoNull(bar.getItems().get("简介")));
		mHeader.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_NEW_TOPIC) {
			if (resultCode == RESULT_OK) {
				loadFirstPage();
			}
		} else {
			// only the login popup's sign-in answers here (the popup sets up the login helper)
			FyzbLoginUtil.instance().onAuthActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
}
