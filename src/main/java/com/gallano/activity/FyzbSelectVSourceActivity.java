package com.gallano.activity;

import air.fyzb3.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.gallano.FyzbEventControler;
import com.gallano.banaddress.PlayUrlBean;
import com.gallano.channel.Channel;
import com.gallano.channel.ChannelHelper;
import com.gallano.channel.VSource;
import com.gallano.platformization.URLDetectionContent;
import com.gallano.service.FyzbService;
import com.gallano.stat.FyzbStatProxy;
import com.gallano.stat.FyzbStatService;
import com.gallano.stat.StatEnum;
import com.gallano.util.BaiduSniff;
import com.gallano.util.GlobalConfig;
import com.gallano.util.HttpUtil;
import com.gallano.util.LogOut;
import com.gallano.util.SharedPreferenceUtil;
import com.gallano.util.StringUtils;
import com.gallano.util.UIUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 支持网页播放
 */
public class FyzbSelectVSourceActivity extends FyzbBaseActivity {

	/**
	 * Generation counter, raised in onCreate, on each search and on each finished page.
	 * FindURLTask keeps the value it started with and stops as soon as the two differ. It is
	 * static and volatile because the background task reads it while the UI thread writes it.
	 */
	public static volatile int currentId = 0;

	// ===========================================================
	// Fields
	// ===========================================================
	private String mimeType = "text/html";
	/**
	 * Used with mimeType by WebViewLoadUrl, so every fetched body is shown as UTF-8 HTML whatever
	 * it really is.
	 */
	private String encoding = "utf-8";
	private GridView mSelectSourceGridView;
	/**
	 * Sources with a non-empty URL. A grid position indexes both this list and OfficalList, so the
	 * two must stay in the same order.
	 */
	ArrayList<VSource> listVSource = new ArrayList<VSource>();
	/**
	 * Names shown in the grid. Its size sets the column count and how far labels are cut.
	 */
	ArrayList<String> OfficalList = new ArrayList<String>();

	private String cid; // 频道ID

	/**
	 * Static, so it outlives this instance. On the plain-intent path a failed lookup leaves the
	 * previous screen's channel in place, and PlayTask and the click handlers play whatever it
	 * holds at that moment.
	 */
	public static Channel prepareToPlayChannel; // 即将播放的频道信息
	/**
	 * Read from the intent extras and passed unchanged to every RealPlayChannel call.
	 */
	private boolean anonymous = false;
	/**
	 * Set only when the channel had to be waited for; onDestroy unregisters it only in that case.
	 */
	private BroadcastReceiver mDataChangeReceiver = null;
	private TextView buttonText;
	TextView title;
	private LinearLayout accText;
	private LinearLayout webview_parent;
	private ImageView select_vsource_user_add_checked_flag1;
	/**
	 * Message codes for mHandler: MSG_SUCCESS comes when a source page finishes, MSG_CLICK_VIDEO
	 * when the page calls play(), and MSG_UPDATE when sniffing progresses.
	 */
	private static final int MSG_SUCCESS = 0;
	private static final int MSG_CLICK_VIDEO = 1;
	private static final int MSG_UPDATE = 2;
	private View v_loading;
	private View ll_content;
	private RequestQueue queue;
	private CheckedFlagClickListener checkedFlagClickListener;
	private URLDetectionContentAdapter detectionContentAdapter;
	private TextView forbid_special_content;
	private Button btn_right;
	private EditText select_vsource_edit;
	private TextView select_vsource_btn;
	public RelativeLayout reloadText;
	private ListView select_vsource_search_list;
	private RelativeLayout select_vsource_arrow_content; // 选择视频源的箭头
	private LinearLayout selected_vsource_user_added;
	private TextView selected_vsource_user_add_1;
	private TextView selected_vsource_user_add_2;
	private LinearLayout selected_vsource_user_add_1_content;
	private LinearLayout selected_vsource_user_add_2_content;
	private TextView select_vsource_user_search_source_title;
	private TextView select_vsource_auto_source_title;
	private LinearLayout select_vsource_edit_content; // 搜索编辑框内容
	LinearLayout clickAble;
	LinearLayout clickDisable;
	private View webviewCover;
	private String loadUrl;
	private String useUrl;
	/**
	 * Name of the source last picked for this channel, stored under "select_vsource".
	 * GridViewAdapter's constructor turns it back into currentSelectedVsourceIndex.
	 */
	private String currentSelectedVsource = "";
	private int currentSelectedVsourceIndex = 0;
	private FetchDataAsyncTask fetchDataAsyncTask;
	private String searchResultText = "";
	/**
	 * Comes from the server's "usecache" flag. When it is false, a picked search result is not
	 * kept across visits.
	 */
	private Boolean useCache = true;

	/**
	 * Counts MSG_SUCCESS messages, so only the first finished page can schedule automatic play.
	 */
	private int finishCount = 0;
	private Boolean forbiden = false;
	/**
	 * A cancelled Timer cannot schedule again, so every reschedule first cancels this one and then
	 * replaces it.
	 */
	private Timer timer = new Timer();
	/**
	 * Delay in milliseconds before automatic play. It is 3000 by default, updateContent's normal
	 * mode sets it to 1500, and the page's play() call sets it to 1.
	 */
	private int waitTime = 3 * 1000;
	// A TimerTask can be scheduled only once, so each schedule takes a new one.
	class PlayTask extends TimerTask {
		/**
		 * Runs on the timer thread. It starts playback with the grid position in index and closes
		 * the screen.
		 */
		public void run() {
			FyzbEventControler.RealPlayChannel(
					FyzbSelectVSourceActivity.this, prepareToPlayChannel,
					anonymous, index);
			FyzbSelectVSourceActivity.this.finish();
		}
	}

	/**
	 * Created with the UI thread's looper, so WebView callbacks, the JavaScript bridge and
	 * background tasks post here to touch views.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_SUCCESS:
				// Bit 8 of the forbid type enables the accelerate button.
				if (prepareToPlayChannel != null
						&& (prepareToPlayChannel.getForbidType() & 8) > 0) {
					clickAble.setVisibility(View.VISIBLE);
					clickDisable.setVisibility(View.GONE);
				}
				buttonText.setText("风云Nova引擎即将启动");

				// Automatic play needs bit 16, and it happens only on the first finished page. For
				// example, with waitTime 1500 the first page schedules play 1.5 s later, while a
				// second page finishing leaves finishCount at 2 and schedules nothing.
				finishCount++;
				if (finishCount == 1
						&& (prepareToPlayChannel.getForbidType() & 16) > 0) {
					try {
						// Cancelling first drops any play task that is still pending, so only one
						// is ever queued.
						timer.cancel();
						// 启动延时的Task
						timer = new Timer();
						timer.schedule(new PlayTask(), waitTime);
					} catch (Exception e) {
					}
				}
				break;
			// Sent by the bridge's play(). It replaces any pending task with one that fires after
			// 1 ms.
			case MSG_CLICK_VIDEO:
				try {
					timer.cancel();
					// 立即启动Task
					timer = new Timer();
					timer.schedule(new PlayTask(), 1);
				} catch (Exception e) {
				}

				break;
			// Sent after each sniffing step. It hides the "forbidden" notice and redraws the
			// result list.
			case MSG_UPDATE:
				forbid_special_content.setVisibility(View.GONE);
				detectionContentAdapter.notifyDataSetChanged();
				break;
			}
		};
	};

	// 嗅探地址
	List<String> realUrl = new ArrayList<String>();
	/**
	 * Filled by FindURLTask on the same index i. realUrl holds the candidate links found in the
	 * result page, sniffUrl their resolved redirect targets, and sniffRes whether each target
	 * contains a known play URL.
	 */
	List<String> sniffUrl = new ArrayList<String>();
	List<Boolean> sniffRes = new ArrayList<Boolean>();
	List<PlayUrlBean> playBeanList = new ArrayList<PlayUrlBean>();

	/**
	 * Builds the screen, then resolves the channel in one of three ways depending on the intent
	 * action. If the channel is known it shows the content at once; otherwise it starts the
	 * service, shows the loading view and waits for registerReceiver's broadcast.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Raised before anything else, so sniffing started by an earlier instance stops.
		currentId++;
		super.onCreate(savedInstanceState);
		// The queue has to exist before updateContent, which calls WebViewLoadUrl.
		queue = Volley.newRequestQueue(this);
		setContentView(R.layout.fyzb_third_source_select);
		// Views are looked up before the extras are read, because updateContent and showContent
		// set their visibility.
		init();
		// Without extras nothing is loaded and the layout stays as inflated.
		if (getIntent().getExtras() == null) {
			return;
		}
		cid = getIntent().getExtras().getString("id");
		String action = getIntent().getAction();
		// The subscription push flow records its page views, then looks up the channel or waits
		// for it.
		if (StringUtils.isEquals(action,
				"android.intent.action.Fyzb_open_select_vsource_subscription")) {
			// 自定订阅
			FyzbStatService.instance().onPageView("pushOpn_pbSub");
			FyzbStatService.instance().onPageView("choosePush");
			FyzbStatProxy.instance().onEvent(FyzbSelectVSourceActivity.this,
					StatEnum.JPUSH, "jpush_type_play_bill_subscribe_open");
			anonymous = getIntent().getExtras().getBoolean("anonymous");
			Channel channel = ChannelHelper.instance().getChannelInfo(cid);
			if (channel == null) {
				FyzbService.ensureServiceStart(FyzbSelectVSourceActivity.this,
						true, true);
				hideContent();
				registerReceiver();
			} else {
				prepareToPlayChannel = channel;
				// forbidSpecial mode is used only on Honeycomb or later; older devices always get
				// the grid.
				updateContent(channel.getforbidSpecial() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
				showContent();
			}
		} else if (StringUtils
				.isEquals(action,
						"android.intent.action.Fyzb_open_select_vsource_recommend")) {
			// 值得订阅
			FyzbStatService.instance().onPageView("pushOpn_pbRcmd");
			FyzbStatService.instance().onPageView("choosePush");
			FyzbStatProxy.instance().onEvent(FyzbSelectVSourceActivity.this,
					StatEnum.JPUSH, "jpush_type_play_bill_recommend_open");
			anonymous = getIntent().getExtras().getBoolean("anonymous");
			Channel channel = ChannelHelper.instance().getChannelInfo(cid);
			if (channel == null) {
				FyzbService.ensureServiceStart(FyzbSelectVSourceActivity.this,
						true, true);
				hideContent();
				registerReceiver();
			} else {
				prepareToPlayChannel = channel;
				updateContent(channel.getforbidSpecial() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
				showContent();
			}
		} else {
			Uri uri;
			try {
				uri = getIntent().getData();
				if (uri != null && (uri.getScheme().equals("fyzb"))
						&& (uri.getHost().equals("video"))
						&& StringUtils.isEquals(uri.getQueryParameter("type"), "playvideo")) {
					cid = uri.getQueryParameter("channalId");
					if (cid != null) {
						Channel channel = ChannelHelper.instance().getChannelInfo(cid);
						if (channel == null) {
							FyzbService.ensureServiceStart(FyzbSelectVSourceActivity.this, true, true);
							hideContent();
							registerReceiver();
						} else {
							FyzbSelectVSourceActivity.prepareToPlayChannel = channel;
							showContent();
							updateContent(channel.getforbidSpecial() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
						}
						// The link's channel is set up above, or when the channel data arrives. The lines below
						// would set it up twice, or show an earlier screen's channel.
						anonymous = getIntent().getExtras().getBoolean("anonymous");
						return;
					}
				}
			} catch (Exception e) {
			}

			// Plain path: the channel is looked up by the "id" extra and falls back to the static
			// channel. If neither exists the screen closes.
			anonymous = getIntent().getExtras().getBoolean("anonymous");
			Channel channel = ChannelHelper.instance().getChannelInfo(cid);
			if (channel != null) {
				prepareToPlayChannel = channel;
			}
			if (prepareToPlayChannel == null) {
				finish();
			} else {
				showContent();
				updateContent(prepareToPlayChannel.getforbidSpecial() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
			}
		}
	}

	/**
	 * Sets the column count from the number of names: 1 to 3 names give that many columns, 4 gives
	 * 2, and 0, 5, 6 or more give 3. For example, 5 names give 3 columns, and getCount caps the
	 * cells at 6.
	 */
	private void updateVSourceGridView() {
		select_vsource_auto_source_title.setText("为您找到"
				+ OfficalList.size() + "个播放地址:");
		mSelectSourceGridView = (GridView) findViewById(R.id.select_gridview);
		adapter = new GridViewAdapter();
		mSelectSourceGridView.setAdapter(adapter);
		if (OfficalList.size() > 0 && OfficalList.size() <= 3) {
			mSelectSourceGridView.setNumColumns(OfficalList.size());
		} else if (OfficalList.size() == 4) {
			mSelectSourceGridView.setNumColumns(2);
		} else if (OfficalList.size() == 6) {
			mSelectSourceGridView.setNumColumns(3);
		} else {
			mSelectSourceGridView.setNumColumns(3);
		}
		// A tap remembers the position for playback, loads that source straight into the WebView
		// rather than through Volley, saves the name per channel and moves the check mark.
		mSelectSourceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				index = position;
				loadUrl = listVSource.get(position).getSource();
				webView.setWebViewClient(new UnForbidClient());
				webView.setWebChromeClient(new UnForbidChromClient());
				webView.loadUrl(listVSource.get(position).getSource());
				String vSource = OfficalList
						.get(position);
				SharedPreferenceUtil.saveString(getApplicationContext(),
						"select_vsource", cid, vSource.trim());
				currentSelectedVsource = vSource;
				currentSelectedVsourceIndex = position;
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Fills the title and source lists, then sets up either the search mode (forbidSpecial) or the
	 * grid mode. It appends to listVSource without clearing it.
	 */
	private void updateContent(boolean forbidSpecial) {
		if (StringUtils.isNotEmpty(prepareToPlayChannel.getProgram())) {
			title.setText(prepareToPlayChannel.getProgram());
		} else {
			title.setText(prepareToPlayChannel.getChannelName());
		}
		ArrayList<VSource> vSources = prepareToPlayChannel.getvSources();
		if (vSources != null && !vSources.isEmpty()) {
			for (VSource vsource : vSources) {
				if (StringUtils.isNotEmpty(vsource.getSource())) {
					listVSource.add(vsource);
				}
			}
		}
		// 是否禁止强制播放
		if (forbidSpecial) {
			select_vsource_edit_content.setVisibility(View.VISIBLE);
			select_vsource_arrow_content.setVisibility(View.GONE);
			forbid_special_content.setVisibility(View.VISIBLE);
			btn_right.setVisibility(View.GONE);
			forbiden = true;
			// 隐藏自动获取的地址标题，显示用户自选地址
			select_vsource_auto_source_title.setVisibility(View.GONE);
			selected_vsource_user_added.setVisibility(View.VISIBLE);
			select_vsource_user_search_source_title.setVisibility(View.VISIBLE);
			if (fetchDataAsyncTask != null) {
				fetchDataAsyncTask.cancel(true);
			}
			fetchDataAsyncTask = new FetchDataAsyncTask();
			fetchDataAsyncTask.execute();

			// Parses the copy saved by an earlier fetch. FetchDataAsyncTask may replace
			// playBeanList later, when it finishes.
			String jsonString = SharedPreferenceUtil.getString(this,
					"file_forbidden_play_url", cid, "");
			playBeanList = PlayUrlBean.parseJson(jsonString);
			String saveUrl = SharedPreferenceUtil.getString(this,
					"file_forbidden_real_url", cid, "");
			// 优先展示已采集的数据
			useUrl = "";
			// The saved URL is reused only if it contains some bean's URL as a substring. A saved
			// URL that ends with a bean's path matches; one that matches no bean is cleared in the
			// else branch.
			if (StringUtils.isNotEmpty(saveUrl)) {
				for (int i = 0; i < playBeanList.size(); i++) {
					PlayUrlBean bean = playBeanList.get(i);
					if (saveUrl.indexOf(bean.getUrl()) >= 0) {
						useUrl = saveUrl;
						break;
					}
				}
			}
			
			if (StringUtils.isNotEmpty(useUrl)) {
				clickAble.setVisibility(View.VISIBLE);
				clickDisable.setVisibility(View.GONE);
				webView.loadUrl(useUrl);
				selected_vsource_user_add_1.setText(useUrl
						.replace("http://", ""));
				select_vsource_user_add_checked_flag1
						.setImageResource(R.drawable.select_vsource_checked);
				select_vsource_search_list.setVisibility(View.GONE);
				forbid_special_content.setVisibility(View.GONE);
			} else {
				// With no usable saved URL the stored one is wiped and play stays disabled until
				// the user picks a valid search result.
				SharedPreferenceUtil.saveString(GlobalConfig.instance().getApplicationContext(),
						"file_forbidden_real_url", cid, "");
				clickAble.setVisibility(View.GONE);
				clickDisable.setVisibility(View.VISIBLE);
				forbid_special_content.setVisibility(View.VISIBLE);
			}

		} else {// 不禁止强制播放的情况下
			waitTime = 1500;
			forbiden = false;
			select_vsource_arrow_content.setVisibility(View.GONE);
			btn_right.setVisibility(View.GONE);
			webviewCover.setVisibility(View.GONE);

			if (prepareToPlayChannel != null
					&& (prepareToPlayChannel.getForbidType() & 8) > 0) {
				clickAble.setVisibility(View.VISIBLE);
				clickDisable.setVisibility(View.GONE);
			}
			
			try {
				//获取PC解析地址
				if (prepareToPlayChannel.getPCSource() != null) {
					if (prepareToPlayChannel.getPCSource().getName() != null
							&& prepareToPlayChannel.getPCSource()
							.getSource() != null) {
						OfficalList.add(prepareToPlayChannel
								.getPCSource().getName());
						// the grid's names and the sources its items load stay in step
						listVSource.add(0, prepareToPlayChannel.getPCSource());
						WebViewLoadUrl(webView, prepareToPlayChannel.getPCSource().getSource());
						loadUrl = prepareToPlayChannel.getPCSource().getSource();
						webView.getSettings().setUserAgentString(BaiduSniff.pcUA);
						webView.setWebViewClient(new UnForbidClient());
						webView.setWebChromeClient(new UnForbidChromClient());
					}
				}
			} catch (Exception e) {
			}

			// Without a PC source the first source is loaded; after the filtering above, all of
			// these have a URL. With no sources at all the channel plays at once and the screen
			// closes.
			if(OfficalList.size() == 0){
				if(listVSource.size() > 0){
					for(VSource vsource : listVSource){
						if(StringUtils.isNotEmpty(vsource.getSource())){
							WebViewLoadUrl(webView, vsource.getSource());
							loadUrl = vsource.getSource();
							webView.setWebViewClient(new UnForbidClient());
							webView.setWebChromeClient(new UnForbidChromClient());
							break;
						}
					}
					
					//获取API解析地址
					for (VSource vsource : listVSource) {
						OfficalList.add(vsource.getName());
					}
				}else{
					FyzbEventControler.RealPlayChannel(
							FyzbSelectVSourceActivity.this, prepareToPlayChannel,
							anonymous, index);
					finish();
					return;
				}
			}
			
			// 设置gridview
			updateVSourceGridView();
		}
	}

	/**
	 * Binds views and listeners and creates the WebView. It has to run after setContentView and
	 * before updateContent.
	 */
	private void init() {
		webview_parent = (LinearLayout) findViewById(R.id.webview_parent);

		clickDisable = (LinearLayout) findViewById(R.id.fyzb_acc_disable);
		clickAble = (LinearLayout) findViewById(R.id.fyzb_acc);

		select_vsource_user_add_checked_flag1 = (ImageView) findViewById(R.id.select_vsource_user_add_checked_flag1);
		// Runs before onCreate reads the extras, so cid still holds its value from before that
		// point.
		currentSelectedVsource = SharedPreferenceUtil.getString(
				getApplicationContext(), "select_vsource", cid, "");
		v_loading = findViewById(R.id.v_loading);
		ll_content = findViewById(R.id.ll_content);
		checkedFlagClickListener = new CheckedFlagClickListener();
		detectionContentAdapter = new URLDetectionContentAdapter();
		select_vsource_edit_content = (LinearLayout) findViewById(R.id.select_vsource_edit_content);
		forbid_special_content = (TextView) findViewById(R.id.forbid_special_content);
		select_vsource_edit = (EditText) findViewById(R.id.select_vsource_edit);
		select_vsource_btn = (TextView) findViewById(R.id.select_vsource_btn);
		webviewCover = findViewById(R.id.webviewcover);
		buttonText = (TextView) findViewById(R.id.fyzb_acc_text);
		// The search button cancels any pending automatic play and loads the search page for the
		// keyword. The result list then fills as FindURLTask reports progress.
		select_vsource_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 try{
					 timer.cancel();
					 buttonText.setText("风云Nova引擎加速播放");
					 }catch (Exception e) {
				}
				select_vsource_user_add_checked_flag1
						.setImageResource(R.drawable.select_vsource_unchecked);
				String searchKeyWord = select_vsource_edit.getText().toString();

				// An empty or blank query does nothing except cancel play and clear the check
				// mark.
				if (searchKeyWord.trim().length() == 0) {
					// 不处理空查询
				} else {
					// 隐藏软件盘
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					UIUtils.showToast(getApplicationContext(), "百度搜索中..");
					// Stops sniffing that still runs for the previous query.
					FyzbSelectVSourceActivity.currentId++;
					// From here on images stay off for every page, because only loadWebView turns
					// them on.
					webView.getSettings().setLoadsImagesAutomatically(false);
					webView.loadUrl("http://www.baidu.com/from=844b/s?word="
							+ searchKeyWord + "&sa=ib&ms=1");
					select_vsource_search_list
							.setAdapter(detectionContentAdapter);
					detectionContentAdapter.notifyDataSetChanged();
					select_vsource_search_list.setVisibility(View.VISIBLE);
					select_vsource_search_list
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int pos, long id) {
									// Only rows sniffed as valid (status > 0) can be picked.
									// Picking one only records it; the first user entry has to be
									// tapped to load it and enable play.
									if (urlDetectionContents.get(pos)
											.getStatus() > 0) {
										selected_vsource_user_add_1
												.setText(urlDetectionContents
														.get(pos).getUrl()
														.replace("http://", ""));
										useUrl = urlDetectionContents.get(pos)
												.getUrl();
										if (useCache) {
											SharedPreferenceUtil
													.saveString(
															GlobalConfig
																	.instance()
																	.getApplicationContext(),
															"file_forbidden_real_url",
															cid,
															urlDetectionContents.get(pos)
																	.getUrl()
																	.trim());
										} else {
											SharedPreferenceUtil
													.saveString(
															GlobalConfig
																	.instance()
																	.getApplicationContext(),
															"file_forbidden_real_url",
															cid, "");
										}
									}
								}
							});
				}
			}
		});
		select_vsource_search_list = (ListView) findViewById(R.id.select_vsource_search_list);
		select_vsource_arrow_content = (RelativeLayout) findViewById(R.id.select_vsource_arrow_content);
		selected_vsource_user_added = (LinearLayout) findViewById(R.id.selected_vsource_user_added);
		selected_vsource_user_add_1 = (TextView) findViewById(R.id.selected_vsource_user_add_1);
		selected_vsource_user_add_2 = (TextView) findViewById(R.id.selected_vsource_user_add_2);
		selected_vsource_user_add_1_content = (LinearLayout) findViewById(R.id.selected_vsource_user_add_1_content);
		selected_vsource_user_add_2_content = (LinearLayout) findViewById(R.id.selected_vsource_user_add_2_content);
		selected_vsource_user_add_1_content
				.setOnClickListener(checkedFlagClickListener);
		selected_vsource_user_add_2_content
				.setOnClickListener(checkedFlagClickListener);
		select_vsource_user_search_source_title = (TextView) findViewById(R.id.select_vsource_user_search_source_title);
		select_vsource_auto_source_title = (TextView) findViewById(R.id.select_vsource_auto_source_title);
		loadWebView();
		findViewById(R.id.fyzb_title_btn_left).setVisibility(View.VISIBLE);
		findViewById(R.id.fyzb_title_btn_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		btn_right = (Button) findViewById(R.id.fyzb_title_btn_right);
		btn_right.setBackgroundResource(R.drawable.fyzb_btn_search_inverse);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				select_vsource_edit_content.setVisibility(View.VISIBLE);
				select_vsource_arrow_content.setVisibility(View.GONE);
			}
		});
		// Shown by UnForbidClient when a load fails. It reloads the last source URL through
		// Volley.
		reloadText = (RelativeLayout) findViewById(R.id.reload_text);
		reloadText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (webView != null && StringUtils.isNotEmpty(loadUrl)) {
					webView.setVisibility(View.VISIBLE);
					webView.setWebViewClient(new UnForbidClient());
					webView.setWebChromeClient(new UnForbidChromClient());
					WebViewLoadUrl(webView, loadUrl);
					reloadText.setVisibility(View.GONE);
				}
			}
		});
		title = (TextView) findViewById(R.id.fyzb_title_bar_title);
		accText = (LinearLayout) findViewById(R.id.fyzb_acc);
		// The accelerate button plays at once with the current grid position.
		accText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FyzbEventControler.RealPlayChannel(
						FyzbSelectVSourceActivity.this, prepareToPlayChannel,
						anonymous, index);
				finish();
			}
		});
	}

	/**
	 * Stops the timer and the page before leaving, so no delayed play starts after the user goes
	 * back.
	 */
	@Override
	public void onBackPressed() {
		try {
			timer.cancel();
			if (webView != null) {
				webView.onPause();
				webView.stopLoading();
			}
		} catch (Exception e) {
		}
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		super.onBackPressed();
	}

	/**
	 * Cancelling here drops a play scheduled before a pause. MSG_SUCCESS schedules only when
	 * finishCount reaches 1, so after that only the accelerate button or the page's play() call
	 * starts playback.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
		webView.setKeepScreenOn(true);
		timer.cancel();
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			timer.cancel();
			if (webView != null) {
				webView.onPause();
				webView.stopLoading();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Stops the fetch task, releases the WebView and unregisters the receiver if one was
	 * registered.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (fetchDataAsyncTask != null) {
				fetchDataAsyncTask.cancel(true);
			}
		} catch (Exception e) {

		}
		try {
			timer.cancel();
			if (webView != null) {
				webView.onPause();
				webView.stopLoading();
				webView.destroy();
			}
		} catch (Exception e) {
		}
		if (mDataChangeReceiver != null) {
			unregisterReceiver(mDataChangeReceiver);
		}
	}

	/**
	 * When bit 8 is clear both accelerate views are hidden, whatever updateContent set.
	 */
	private void showContent() {
		// 未开启加速时隐藏加速按钮
		if (prepareToPlayChannel != null
				&& (prepareToPlayChannel.getForbidType() & 8) == 0) {
			clickDisable.setVisibility(View.GONE);
			clickAble.setVisibility(View.GONE);
		}
		ll_content.setVisibility(View.VISIBLE);
		v_loading.setVisibility(View.GONE);
	}

	private void hideContent() {
		ll_content.setVisibility(View.GONE);
		v_loading.setVisibility(View.VISIBLE);
	}

	/**
	 * Waits for the "all_channels" data update. If the channel is still missing the user is told
	 * and the screen closes; otherwise the content is built as in onCreate.
	 */
	private void registerReceiver() {
		mDataChangeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (StringUtils.isEquals(
						"android.intent.action.Fyzb_Update_Channel_data",
						intent.getAction())) {
					String reason = intent.getStringExtra("reason");
					if (StringUtils.isEquals("all_channels", reason)) {
						// 获取频道
						Channel channel = ChannelHelper.instance()
								.getChannelInfo(cid);
						if (channel == null) {
							UIUtils.showToast(context, "未找到频道！");
							FyzbStatService.instance().onPageView("chooseMiss");
							finish();
						} else {
							prepareToPlayChannel = channel;
							updateContent(channel.getforbidSpecial() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
							showContent();
						}
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.Fyzb_Update_Channel_data");
		registerReceiver(mDataChangeReceiver, filter);
	}

	/*
	 * 加载解析视频源
	 */
	WebView webView;
	/**
	 * Recreated in each onCreate, so a new adapter means the saved selection is looked up again.
	 */
	GridViewAdapter adapter;

	/**
	 * Builds the WebView with JavaScript, DOM storage, the "handler" bridge and a mobile user
	 * agent, and prefers the cache over the network. Its client here serves search pages; source
	 * loads switch to UnForbidClient.
	 */
	void loadWebView() {
		webView = new WebView(this);
		WebSettings webSettings = webView.getSettings();

		try {
			webSettings.setPluginState(WebSettings.PluginState.ON);
		} catch (Exception e) {
		}

		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webView.addJavascriptInterface(new HanddlerJS(), "handler");
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUserAgentString(BaiduSniff.mobileUA);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.setWebChromeClient(new UnForbidChromClient());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Returning true means the WebView never follows a link by itself. about:blank,
				// market: links and the two listed host suffixes are dropped, and every other link
				// is fetched through WebViewLoadUrl.
				if (url.equalsIgnoreCase("about:blank")
						|| url.indexOf("market:") == 0) {
				} else if (url.indexOf(".0722j.com") > 0
						|| url.indexOf(".xindonghe.com") > 0) {
				} else {
					WebViewLoadUrl(webView, url);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// On search result pages the body HTML is handed to the bridge for sniffing; the
				// home page and its "#" URLs are skipped. Every other page counts as a finished
				// source and posts MSG_SUCCESS.
				FyzbSelectVSourceActivity.currentId++;
				if (url.indexOf("http://www.baidu.com") >= 0
						|| url.indexOf("http://m.baidu.com") >= 0) {
					if (!(url.equals("http://www.baidu.com") || url
							.equals("http://www.baidu.com/"))
							&& url.indexOf("http://www.baidu.com/#") != 0
							&& url.indexOf("baidu.com") > 0) {
						webView.loadUrl("javascript:window.handler.getBodyText(document.body.innerHTML);");
					}
				} else {
					mHandler.obtainMessage(MSG_SUCCESS).sendToTarget();
				}
				super.onPageFinished(view, url);
			}
		});

		webview_parent.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		webview_parent.addView(webView, params);
	}

	/**
	 * Fetches the page through Volley's cache and shows it with loadDataWithBaseURL, so relative
	 * links resolve against the original URL. Any cached entry is used, whatever its age. On a
	 * network error the failure is only logged and the WebView keeps its old page.
	 */
	private void WebViewLoadUrl(final WebView wb_view, final String url) {
		// volley缓存机制
		Cache.Entry entry = queue.getCache().get(url);
		if (entry == null) {
			LogOut.i("volley", "##vsource get data from network：" + url);
			StringRequest stringRequest = new StringRequest(Request.Method.GET,
					url, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								wb_view.loadDataWithBaseURL(url, response,
										mimeType, encoding, null);
							} catch (Exception e) {
							}
							LogOut.i("volley", "##vsource response：" + response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							LogOut.e("volley", "##vsource error code："
									+ error.getCause() + " : "
									+ error.getMessage());
						}
					});
			stringRequest.setShouldCache(true);
			queue.add(stringRequest);
		} else {
			LogOut.i("volley", "##vsouce get data from cache:" + url);
			String data = "";
			try {
				// Bytes are decoded with the charset from the cached headers; if that name is
				// unsupported, the platform default is used.
				data = new String(entry.data, com.android.volley.toolbox.HttpHeaderParser.parseCharset(entry.responseHeaders));
			} catch (UnsupportedEncodingException e) {
				data = new String(entry.data);
				e.printStackTrace();
			}
			try {
				wb_view.loadDataWithBaseURL(url, data, mimeType, encoding, null);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Exposed to page JavaScript as "handler"; its methods are called on a WebView background
	 * thread, not the UI thread.
	 */
	class HanddlerJS {
		@JavascriptInterface
		public void getBodyText(String bodyText) {
			// Each call replaces the stored HTML and restarts sniffing, cancelling any earlier
			// task.
			searchResultText = bodyText;
			if (findURLTask != null) {
				findURLTask.cancel(true);
			}
			findURLTask = new FindURLTask();
			findURLTask.execute();
		}

		@JavascriptInterface
		public void play() {
			// A 1 ms delay makes the page's play request nearly immediate, and it stays in effect
			// for later schedules.
			waitTime = 1;
			mHandler.obtainMessage(MSG_CLICK_VIDEO).sendToTarget();
		}
	}

	/**
	 * Ignores requests to show a full-screen custom view and cancels every JavaScript alert
	 * without showing it.
	 */
	class UnForbidChromClient extends WebChromeClient {
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			result.cancel();
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}

	/**
	 * Used while a source page is shown. It blocks all navigation away from it, and on a load
	 * error it swaps the WebView for the reload prompt.
	 */
	class UnForbidClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.equalsIgnoreCase("about:blank")
					|| url.indexOf("market:") == 0) {
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			FyzbSelectVSourceActivity.currentId++;
			if (url.indexOf("http://www.baidu.com") >= 0
					|| url.indexOf("http://m.baidu.com") >= 0) {
			} else {
				// Bit 32 injects the configured script, with each "real_URL_" placeholder replaced
				// by the channel's image URL, before success is posted.
				if ((prepareToPlayChannel.getForbidType() & 32) > 0) {
					Channel channel = ChannelHelper.instance()
							.getChannelInfo(cid);
					String urlFormat = "javascript:" + GlobalConfig.instance().getWebCode()
							.replaceAll("real_URL_", channel.getImgUrl());
					webView.loadUrl(urlFormat);

				}
				mHandler.obtainMessage(MSG_SUCCESS).sendToTarget();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			webView.setVisibility(View.GONE);
			reloadText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Downloads the play-URL list for the channel and saves the raw reply under
	 * "file_forbidden_play_url", for the next visit and for FindURLTask.
	 */
	class FetchDataAsyncTask extends AsyncTask<Void, Void, Integer> {
		String jsonString;

		@Override
		protected Integer doInBackground(Void... params) {
			jsonString = HttpUtil
					.getRequest(
							"http://resource.vsource.example/android/player/playurl.php?cid="
									+ cid, null);
			SharedPreferenceUtil.saveString(GlobalConfig.instance()
					.getApplicationContext(), "file_forbidden_play_url", cid,
					jsonString);
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// An empty reply leaves playBeanList and useCache as they were. A reply without
			// "usecache" throws in getBoolean and also leaves useCache unchanged.
			if (StringUtils.isNotEmpty(jsonString)) {
				playBeanList = PlayUrlBean.parseJson(jsonString);
				JSONObject jo;
				try {
					jo = new JSONObject(jsonString);
					useCache = jo.getBoolean("usecache");
					if (!useCache) {
						SharedPreferenceUtil.saveString(GlobalConfig
								.instance().getApplicationContext(),
								"file_forbidden_real_url", cid, "");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private FindURLTask findURLTask;

	/**
	 * Sniffs one result page. It first posts -1 to create a placeholder row per link, then
	 * resolves each link's redirect, marks the link valid if the target contains a known play URL,
	 * and posts its index. It fetches the play list itself if none is loaded yet.
	 */
	class FindURLTask extends AsyncTask<Void, Integer, Integer> {
		String jsonString;

		@Override
		protected Integer doInBackground(Void... params) {
			int i;
			int lastId = currentId;
			FyzbStatService.instance().onPageView("chooseSearch");
			realUrl = BaiduSniff.sniffUrlList(searchResultText);
			sniffUrl = new ArrayList<String>();
			sniffRes = new ArrayList<Boolean>();
			publishProgress(-1);
			// The lastId checks stop work once a newer page or search has raised currentId. An
			// early return skips the hit or miss statistic.
			if (realUrl != null && realUrl.size() > 0 && lastId == currentId) {
				if (playBeanList == null || playBeanList.size() == 0) {
					jsonString = HttpUtil
							.getRequest(
									"http://resource.vsource.example/android/player/playurl.php?cid="
											+ cid, null);
					SharedPreferenceUtil.saveString(GlobalConfig.instance()
							.getApplicationContext(), "file_forbidden_play_url",
							cid, jsonString);
					playBeanList = PlayUrlBean.parseJson(jsonString);
				}
				Boolean good = false;
				if (lastId == currentId) {
					for (i = 0; i < realUrl.size(); i++) {
						String s = realUrl.get(i);
						good = false;
						if (lastId != currentId) {
							break;
						}
						String targetUrl = BaiduSniff.getRedirectUrl(s);
						if (lastId != currentId) {
							break;
						}
						if (playBeanList != null && playBeanList.size() > 0) {
							for (PlayUrlBean bean : playBeanList) {
								if (targetUrl.contains(bean.getUrl())) {
									// A match also records the target as the channel's display
									// string.
									prepareToPlayChannel.setShowString(targetUrl);
									good = true;
									break;
								}
							}
						}
						if (lastId != currentId) {
							return null;
						}
						sniffUrl.add(targetUrl);
						sniffRes.add(good);
						publishProgress(i);
					}
					// good is reset for each link, so this statistic reflects only the last link
					// checked.
					if (good) {
						FyzbStatService.instance().onPageView("chooseHit");
					} else {
						FyzbStatService.instance().onPageView("chooseFail");
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the UI thread. The lists are filled before each publishProgress, so index
			// code is already present in sniffUrl and sniffRes.
			int code = values[0];
			if (code == -1) {
				// -1 rebuilds the rows: one "preparing" row with status 0 per candidate link.
				urlDetectionContents.clear();
				for (int i = 0; i < realUrl.size(); i++) {
					urlDetectionContents.add(new URLDetectionContent(realUrl
							.get(i), "准备嗅探...", 0));
				}
				mHandler.obtainMessage(MSG_UPDATE).sendToTarget();
			} else {
				// Row code is replaced with the resolved URL, using status 1 (selectable) when it
				// matched and -1 when it did not.
				if (sniffRes.get(code)) {
					urlDetectionContents.set(code, new URLDetectionContent(
							sniffUrl.get(code), "有效播放地址,点击保存嗅探历史", 1));
				} else {
					urlDetectionContents.set(code, new URLDetectionContent(
							sniffUrl.get(code), "无效地址...", -1));
				}
				mHandler.obtainMessage(MSG_UPDATE).sendToTarget();
			}

		}
	}

	/**
	 * Rows for the search result list. They are changed only on the UI thread, by
	 * onProgressUpdate.
	 */
	private List<URLDetectionContent> urlDetectionContents = new ArrayList<URLDetectionContent>();

	/**
	 * The constructor turns the saved name into a cell index; if several names match, the last one
	 * wins, and with no match the index is left unchanged.
	 */
	class GridViewAdapter extends BaseAdapter {
		public GridViewAdapter() {
			for (int i = 0; i < OfficalList.size(); i++) {
				if (StringUtils.isEquals(OfficalList.get(i)
						.trim(), currentSelectedVsource.trim())) {
					currentSelectedVsourceIndex = i;
				}
			}
		}

		@Override
		public int getCount() {
			// At most 6 cells are shown, however many names there are.
			int i = 0;
			if (null != OfficalList && OfficalList.size() != 0) {
				if (OfficalList.size() > 6) {
					i = 6;
				} else {
					i = OfficalList.size();
				}
			}
			return i;
		}

		@Override
		public Object getItem(int position) {
			Object o = null;
			if (null != OfficalList && OfficalList.size() != 0) {
				o = OfficalList.get(position);
			}
			return o;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh view is inflated for every cell and convertView is not reused.
			View view = LayoutInflater.from(FyzbSelectVSourceActivity.this)
					.inflate(R.layout.fyyb_spinner_item_layout, null);
			// 选中标识
			ImageView checkedFlag = (ImageView) view
					.findViewById(R.id.select_vsource_checked_flag);
			if (position == currentSelectedVsourceIndex) {
				checkedFlag
						.setImageResource(R.drawable.select_vsource_checked);
			} else {
				checkedFlag
						.setImageResource(R.drawable.select_vsource_unchecked);
			}
			// 正文
			TextView text = (TextView) view.findViewById(R.id.sele_source_name);
			String name = OfficalList.get(position);
			text.setText(name);
			
			// Labels are cut to fit the columns: 2 or 4 names keep 6 characters, and 3, 5 or more
			// keep 4. For example, with 3 names a 7-character name shows its first 4 characters,
			// while a single name is never cut.
			switch (OfficalList.size()) {
			case 0:
				break;
			case 1:
				text.setText(name);
				break;
			case 2:
			case 4:// 两列显示6个字符
				if (name.length() > 6) {
					text.setText(name.substring(0, 6));
				}
				break;
			default:// 三列显示4个字符
				if (name.length() > 4) {
					text.setText(name.subSequence(0, 4));
				}
				break;
			}
			return view;
		}
	};

	// 点击播放
	class CheckedFlagClickListener implements View.OnClickListener {
		/**
		 * Only the first user entry reacts. It loads the picked result straight into the WebView
		 * and enables the accelerate button; with nothing picked the tap does nothing.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.selected_vsource_user_add_1_content:
				if (StringUtils.isNotEmpty(useUrl)) {
					webView.loadUrl(useUrl);
					select_vsource_search_list.setVisibility(View.GONE);
					select_vsource_user_add_checked_flag1
							.setImageResource(R.drawable.select_vsource_checked);
					clickAble.setVisibility(View.VISIBLE);
					clickDisable.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Caches the three child views of a sniffing row, so that a recycled row is not searched
	 * again.
	 */
	private static class URLDetectionContentViewHolder {
		private TextView urlContent;
		private TextView stateSniffing;
		private ImageView icon;

		public URLDetectionContentViewHolder(View view) {
			super();
			urlContent = (TextView) view.findViewById(R.id.url_content);
			stateSniffing = (TextView) view.findViewById(R.id.state_sniffing);
			icon = (ImageView) view.findViewById(R.id.sniffing_state_add_flag);
		}
	}

	/**
	 * Rows with status > 0 get the checked icon; rows still waiting or found invalid get the
	 * unchecked one.
	 */
	class URLDetectionContentAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return urlDetectionContents.size();
		}

		@Override
		public Object getItem(int pos) {
			return urlDetectionContents.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			URLDetectionContentViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.select_vsource_url_sniffing_item, parent,
						false);
				holder = new URLDetectionContentViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (URLDetectionContentViewHolder) convertView.getTag();
			}

			holder.urlContent.setText(urlDetectionContents.get(pos).getUrl());
			holder.stateSniffing.setText(urlDetectionContents.get(pos)
					.getState());
			if (urlDetectionContents.get(pos).getStatus() > 0) {
				holder.icon
						.setImageResource(R.drawable.select_vsource_checked);
			} else {
				holder.icon
						.setImageResource(R.drawable.select_vsource_unchecked);
			}

			return convertView;
		}
	}

	/**
	 * Grid position passed to every RealPlayChannel call; it stays 0 unless a grid cell is tapped.
	 */
	int index = 0;
}
