/*
 * Builds the bar home screen: a pull-to-refresh list with non-sticky section headers that lists
 * the user's bars first and hot bars after, taken from PostBarManager. The constructor inflates
 * the layout, wires clicks and refresh, then calls upateData, which loads the adapter and shows
 * the list. Pulling to refresh sends a broadcast and starts a 5 s timer whose task ends the
 * refresh spinner on the UI thread; a call to upateData ends it too. When the user has no bars,
 * the adapter puts one placeholder row in their section, and the click handler reads the shared
 * isMyPostBarEmpty flag to offer login there or do nothing.
 */
package com.gallano.postbar;

import air.fyzb3.R;

import android.app.Activity;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.gallano.activity.FyzbLoginActivity;
import com.gallano.activity.FyzbPostBarHomeActivity;
import com.gallano.activity.FyzbPostBarTopicesActivity;
import com.gallano.postbar.datamanager.PostBarManager;
import com.gallano.postbar.datamanager.entityclass.MyPostBar;
import com.gallano.postbar.datamanager.entityclass.PostBar;
import com.gallano.postbar.datamanager.entityclass.PostBars;
import com.gallano.stat.FyzbStatService;
import com.gallano.util.FyzbLoginUtil;
import com.gallano.util.GlobalConfig;
import com.gallano.util.ImageLoaderUtil;
import com.gallano.util.LogOut;
import com.gallano.util.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStickyListHeadersListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 *  "我的吧"和热门吧的列表页
 *
 */
public class PostbarHomeHomeProxy {
	protected String TAG = "PostbarHomeHomeProxy";
	private View v_content;
	private View loadingView;
	private PullToRefreshStickyListHeadersListView prslhlv_main;
	private View login_popupwindow_mask;
	
	private Timer mTimer;
	private MyTimerTask mTimerTask;
	/**
	 * How long, in ms, the refresh indicator may stay on before MyTimerTask ends it.
	 */
	private int updateTimeout = 5000; // 5s
	private FyzbPostBarHomeActivity mOwner;
	private View mContentView;

	// 精品界面热吧和我的吧
	private PostbarHomeAdapter postbarHomeAdapter;
	private StickyListHeadersListView slhlv_main;
	/**
	 * Set by the adapter's updateData and read by the click listener; true means adapter row 0 is
	 * the placeholder rather than a bar.
	 */
	boolean isMyPostBarEmpty = false; 

	public View GetContentView(){
		return this.mContentView;
	}

	public Activity getActivity() {
		return mOwner;
	}
	public PostbarHomeHomeProxy(FyzbPostBarHomeActivity owner,ViewGroup parent){
		mOwner = owner;
		LogOut.d(TAG + " onCreateView");
		
		LayoutInflater inflater = LayoutInflater.from(owner);

		mContentView = inflater.inflate(R.layout.layout_postbar_home_home, parent, false);
		loadingView = mContentView.findViewById(R.id.loading_view);
		v_content = mContentView.findViewById(R.id.v_content);
		login_popupwindow_mask = mContentView.findViewById(R.id.login_popupwindow_mask);
		
		prslhlv_main = (PullToRefreshStickyListHeadersListView) mContentView.findViewById(R.id.prslhlv_main);
		prslhlv_main.setShowIndicator(false);
		slhlv_main = prslhlv_main.getRefreshableView();
		slhlv_main.setAreHeadersSticky(false);
		// Shown by the pull-to-refresh view when the adapter reports zero rows.
		View emptyView = inflater.inflate(R.layout.view_empty,null);
		((TextView)emptyView.findViewById(R.id.empty_info)).setText("未找到吧，请尝试下拉刷新");
		prslhlv_main.setEmptyView(emptyView);
		slhlv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				boolean isLogin = GlobalConfig.instance().getUserInfo().checkLogin();
				// List positions run one ahead of adapter positions here (position 1 is adapter
				// row 0, as getItem(position - 1) below shows); on the placeholder row a
				// logged-out user gets the login window and a logged-in user gets nothing.
				if(position == 1 && isMyPostBarEmpty && !isLogin){
					FyzbLoginActivity.from = "postBar";
					FyzbLoginUtil.instance().showLoginWindow(mOwner.getMaskView(), mOwner,prslhlv_main);
					return ;
				}else if(position == 1 && isMyPostBarEmpty && isLogin){
					return ;
				}
				Intent intent = new Intent(mOwner, FyzbPostBarTopicesActivity.class);
				// getItem returns null for positions out of range, and such clicks open nothing.
				PostBar postBar = postbarHomeAdapter.getItem(position - 1);
				if (postBar != null) {
					intent.putExtra("postbarId",
							postBar.get_id());
					intent.putExtra("postbarName",
							postBar.getName());
					intent.putExtra("barHome", true);
					mOwner.startActivity(intent);

					// launch统计
					FyzbStatService.instance().onPageView("bar");
					// Each page view is recorded both as a plain name and with the bar id
					// appended.
					FyzbStatService.instance().onPageView("bar_norealtime"+postBar.get_id());
					FyzbStatService.instance().onPageView("barFromBarHome");
					FyzbStatService.instance().onPageView("barFromBarHome_norealtime"+postBar.get_id());
					// standard统计
					FyzbStatService.instance().onPageView("barSTD");
					FyzbStatService.instance().onPageView("barSTD_norealtime"+postBar.get_id());
				}
			}
		});
		

		
		prslhlv_main.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StickyListHeadersListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
				// Update the LastUpdatedLabel
				String label = DateUtils.formatDateTime(GlobalConfig.instance().getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
				label = "上次更新于" + label;
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				// 发出广播
				Intent intent = new Intent();
				// The list is not reloaded here; upateData or the timeout below ends the refresh.
				intent.setAction("android.intent.action.Fyzb_go_refresh_postbars");
				mOwner.sendBroadcast(intent);

				// Any earlier timeout is cancelled first so that only one timer runs.
				if (mTimerTask != null) {
					mTimerTask.cancel();
					mTimerTask = null;
				}
				if (mTimer != null) {
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
				}

				mTimer = new Timer();
				mTimerTask = new MyTimerTask();
				// One-shot: fires once, after updateTimeout ms.
				mTimer.schedule(mTimerTask, updateTimeout);
			}
		});
		postbarHomeAdapter = new PostbarHomeAdapter();
		slhlv_main.setAdapter(postbarHomeAdapter);
		// The loading view is shown first, but upateData below swaps back to the list within the
		// same call.
		hideContent();
		upateData();
	}
	
	public void upateData() {
				// Takes whatever PostBarManager holds now; a null result empties the list.
				PostBars postBars = PostBarManager.getInstance().getPostBars();
				postbarHomeAdapter.updateData(postBars);
				// Ends any pull-to-refresh in progress, so a reload clears the spinner before the
				// timeout does.
				prslhlv_main.onRefreshComplete();

				showContent();
	}

	private void hideContent() {
		v_content.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
	}

	private void showContent() {
		v_content.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
	}
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			// run executes on the Timer's thread, so the view work is posted to the UI thread.
			if(mOwner != null){
				mOwner.runOnUiThread(new Runnable() {
					public void run() {
						// Ends the spinner even if no data came; the identity check below stops a
						// superseded task from clearing the timer and task that a later refresh
						// started.
						if(prslhlv_main!=null)
							prslhlv_main.onRefreshComplete();
						// This task is the only one on its timer, so end the timer's thread once it has run.
						if (mTimerTask == MyTimerTask.this && mTimer != null) {
							mTimer.cancel();
							mTimer = null;
							mTimerTask = null;
						}
					}
				});
			}
		}
	}

	/**
	 * Caches the three row views so recycled rows skip findViewById; as a view's tag it also marks
	 * the view as a normal bar row.
	 */
	class PostBarViewHolder {
		ImageView iv_postbar_icon;
		TextView tv_postbar_name;
		TextView tv_postbar_message;

		public PostBarViewHolder(View view) {
			iv_postbar_icon = (ImageView) view
					.findViewById(R.id.iv_postbar_icon);
			tv_postbar_name = (TextView) view
					.findViewById(R.id.tv_postbar_name);
			tv_postbar_message = (TextView) view
					.findViewById(R.id.tv_postbar_message);

		}

	}

	class HeaderHolder {
		public TextView tv_postbar_home_header;

		public HeaderHolder(View view) {
			tv_postbar_home_header = (TextView) view
					.findViewById(R.id.tv_postbar_home_header);
		}
	}

	// 热吧和我的吧的适配器
	class PostbarHomeAdapter extends BaseAdapter implements
			StickyListHeadersAdapter, SectionIndexer {
		/**
		 * Row counts for the two sections; myPostBarsSize includes the placeholder row when the
		 * user has no bars.
		 */
		int myPostBarsSize = 0;
		int hotPostBarsSize = 0;
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		/**
		 * Start positions of the two sections, filled by updateData.
		 */
		Integer[] sections = new Integer[2];

		ArrayList<PostBar> hotPostBars;
		ArrayList<MyPostBar> myPostBars;
		DisplayImageOptions op = ImageLoaderUtil.getDisplayCoolAppImageOptions();
		String message = getActivity().getResources().getString(
				R.string.postbar_item_message);
		String topic = getActivity().getResources().getString(
				R.string.postbar_item_topic);
		private String info;
		private LinearLayout postbar_login;
		private TextView tv_addbar;
		public PostbarHomeAdapter() {

		}

		public void updateData(PostBars postBars) {
			// A null source zeroes both counts, so getCount() is 0 and the old lists are no longer
			// read.
			if (postBars == null) {
				myPostBarsSize = 0;
				hotPostBarsSize = 0;
				notifyDataSetChanged();
			} else {
				LinkedHashMap<String, PostBar> hotPostBarMap = postBars
						.getHotPostBars();
				myPostBars = postBars.getMyPostBars();
				myPostBarsSize = myPostBars.size();
				// 没有"我的吧"时占一行，显示登录或添加提示
				if(myPostBarsSize == 0){
					isMyPostBarEmpty = true;
					myPostBarsSize = 1;
				}
				else
					isMyPostBarEmpty = false;
				
				// LinkedHashMap values keep insertion order, which becomes the row order of the
				// hot list.
				hotPostBars = new ArrayList<PostBar>(hotPostBarMap.values());
				hotPostBarsSize = hotPostBars.size();
				// Section 1 starts right after the user's rows; e.g. no own bars and 5 hot bars
				// give sizes 1 and 5, sections {0, 1} and 6 rows.
				sections[0] = 0;
				sections[1] = myPostBarsSize;

				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return myPostBarsSize + hotPostBarsSize ;
		}

		@Override
		public PostBar getItem(int position) {
			if(position < 0 || position >= getCount())
				return null;
			// Positions below myPostBarsSize index the user's bars, and the rest index the hot
			// list offset by that size; e.g. with 3 own bars, position 4 is hot bar 1.
			if (position < myPostBarsSize) {
				return myPostBars.get(position).getPostBar();
			} else {
				return hotPostBars.get(position - myPostBarsSize);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			boolean isLogin = GlobalConfig.instance().getUserInfo().checkLogin();
			// The placeholder shows the login prompt to logged-out users and the add-bar prompt to
			// logged-in ones.
			if (isMyPostBarEmpty && position == 0) {
				convertView = inflater.inflate(
						R.layout.view_postbar_home_mypost_item, parent, false);
				postbar_login = (LinearLayout) convertView.findViewById(R.id.layout_postbar_home_login);
				tv_addbar = (TextView) convertView.findViewById(R.id.layout_postbar_home_addbar);
				if(isLogin){
					postbar_login.setVisibility(View.GONE);
					tv_addbar.setVisibility(View.VISIBLE);
				}else{
					postbar_login.setVisibility(View.VISIBLE);
					tv_addbar.setVisibility(View.GONE);
				}
				return convertView;
			}
			// The placeholder view is never tagged, so a recycled placeholder fails this check and
			// a fresh bar row is inflated instead.
			if (convertView == null || convertView.getTag() == null) {
				convertView = inflater.inflate(
						R.layout.view_postbar_home_home_item, parent, false);
				convertView.setTag(new PostBarViewHolder(convertView));
			}
			PostBarViewHolder postBarViewHolder = (PostBarViewHolder) convertView
					.getTag();
			PostBar postBar = getItem(position);
			Map<String, String> items = postBar.getItems();
			// info is reset on each call so one row's summary never carries into the next.
			info = null;
			if(items != null && items.size()>0){
				info = items.get("简介");
			}
			
			ImageLoader.getInstance().displayImage(postBar.getPicture(),
					postBarViewHolder.iv_postbar_icon, op);
			postBarViewHolder.tv_postbar_name.setText(postBar.getName());
			
			// An empty summary clears the text, since a recycled row may still hold the previous
			// bar's.
			if (StringUtils.isNotEmpty(this.info)) {

				postBarViewHolder.tv_postbar_message.setText(info);
			}else {
				postBarViewHolder.tv_postbar_message.setText("");
			}
			
			
			return convertView;
		}

		@Override
		public Object[] getSections() {
			return sections;
		}

		@Override
		public int getPositionForSection(int index) {
			// Out-of-range indexes are clamped to the first or last section.
			if (index >= sections.length) {
				index = sections.length - 1;
			} else if (index < 0) {
				index = 0;
			}
			return sections[index];
		}

		@Override
		public int getSectionForPosition(int pos) {
			// Returns the section before the first start greater than pos; e.g. with sections {0,
			// 3}, pos 2 gives 0, and pos 5 runs past both and gives 1.
			for (int i = 0; i < sections.length; i++) {
				if (pos < sections[i]) {
					return (i - 1);
				}
			}
			return sections.length - 1;
		}

		@Override
		public View getHeaderView(int position, View convertView,
				ViewGroup parent) {
			// Position 0 gets the my-bars title and every other position gets the hot-bars title.
			HeaderHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mOwner).inflate(
						R.layout.view_postbar_home_header_item, parent, false);
				holder = new HeaderHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (HeaderHolder) convertView.getTag();
			}
			// 区别于"热门和我的吧"
			if(position ==0 )
				holder.tv_postbar_home_header.setText("我的吧");
			else
				holder.tv_postbar_home_header.setText("热门吧");
			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			// The section number is the header id, so rows in one section share a header.
			return getSectionForPosition(position);
		}

	}

}
