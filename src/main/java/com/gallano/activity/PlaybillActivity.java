/*
 * Shows one channel's programme guide as seven swipeable day pages, Monday to Sunday, and lets the
 * user book or cancel a reminder for each programme. init reads the channel id and name from the
 * intent and takes the cached programme list from ChannelHelper. If that list is empty, a worker
 * thread fetches it and posts the result to handler. fillChannelList marks each programme as
 * booked or not against remindPrograms, splits the list by weekday with sortByDate, and gives each
 * day page its own SingelDayListAdapter. getView styles rows through getProgramState.
 * ClockListener and the broadcast receiver change the shared remindPrograms, currentDate and
 * mProgramList state, then redraw through fillChannelList.
 */
package com.gallano.activity;

import air.fyzb3.R;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallano.FyzbEventControler;
import com.gallano.channel.ChannelHelper;
import com.gallano.program.ChannelProgram;
import com.gallano.stat.FyzbStatProxy;
import com.gallano.stat.FyzbStatService;
import com.gallano.stat.StatEnum;
import com.gallano.util.BasicToolUtil;
import com.gallano.util.FyzbRemindHelper;
import com.gallano.util.HttpUtil;
import com.gallano.util.SharedPreferenceUtil;
import com.gallano.util.StringUtils;
import com.gallano.util.UIUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PlaybillActivity extends FyzbBaseActivity {

	/**
	 * Message codes sent from the fetch thread in init to handler. MSG_FAILED means the response
	 * produced an empty list, and MSG_CANNOT_GET means the response text was empty. handleMessage
	 * treats both the same way.
	 */
	private static final int MSG_SUCCESS = 0;
	private static final int MSG_FAILED = 1;
	private static final int MSG_CANNOT_GET = 2;

	/**
	 * Row classification used by getView: FETURE (spelled as it stands) means not yet started,
	 * PAST means the next programme in mProgramList has already begun, and CURRENT covers the
	 * rest.
	 */
	private enum ProgramState {
		CURRENT, FETURE, PAST
	}

	private String channelID = "";
	private String channelName = "";
	/**
	 * Page index last reported by onPageSelected; fillChannelList with flag false returns to it,
	 * and it is 0 until a page change is reported.
	 */
	private int page_now;

	/** 节目列表 **/
	private LinkedList<ChannelProgram> mProgramList;
	/** 分好天的节目列表 **/
	private List<List<ChannelProgram>> sortedProgram;
	/** 预约成功的节目列表 **/
	private List<ChannelProgram> remindPrograms;
	private int alarmcount;

	/** ViewPager下的单天节目单页 **/
	private List<View> playbillViewList = new ArrayList<View>();
	/** ViewPager顶部显示的日期 **/
	private List<TextView> dateViewList = new ArrayList<TextView>();
	/** 今天是星期几 @see Calendar#DAY_OF_WEEK **/
	private final int DAY_OF_WEEK = Calendar.getInstance().get(
			Calendar.DAY_OF_WEEK) - 1;
	/** 当前时间 **/
	private Date currentDate = new Date(System.currentTimeMillis());

	/** 顶部**/
	private RelativeLayout fyzb_title_bar;
	private TextView title;
	private Button leftBtn;
	private Button rightBtn;

	/** 中部ViewPager **/
	private ViewPager playbill_pager;
	private TextView channelNoPlaybillTag;
	private TextView channelNameTV;
	/** 播放节目按钮**/
	private ImageView playBtn;
	private LayoutInflater inflater;
	/**日期按钮**/
	private TextView monday;
	private TextView tuesday;
	private TextView wednesday;
	private TextView thursday;
	private TextView friday;
	private TextView saturday;
	private TextView sunday;

	/** loading视图控件**/
	private ProgressBar progressBar;

	/** 接收节目预定更新的广播类 **/
	private BroadcastReceiver mDataChangedReceiver;
	private ChannelHelper channelHelper = ChannelHelper.instance();
	/**
	 * Underline views under the date labels, in the same Monday-to-Sunday order as the pages, so
	 * list index equals page index.
	 */
	private List<TextView> dateViewIndex = new ArrayList<TextView>();

	/**
	 * Page whose underline is currently visible; changeSelectedPagerBackground hides this one
	 * before showing the new one, so it must always match the visible underline.
	 */
	private int current_pageIndex;

	/** 节目预定时钟集中监听器**/
	private ClockListener clockListener = new ClockListener();

	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there and may touch views posted from the fetch thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_SUCCESS) {
				// mProgramList was already replaced by the fetch thread before it sent this
				// message; flag true opens today's page.
				fillChannelList(mProgramList, true);

			} else if (msg.what == MSG_FAILED || msg.what == MSG_CANNOT_GET) {
				progressBar.setVisibility(View.GONE);
				channelNoPlaybillTag.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * 选择日期点击事件监听器
	 */
	class DateClickListener implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			// Maps each date label to page 0..6 (Monday to Sunday); switching without animation
			// changes the page, and onPageSelected then moves the underline.
			switch (arg0.getId()) {
			case R.id.monday:
				playbill_pager.setCurrentItem(0, false);
				break;
			case R.id.tuesday:
				playbill_pager.setCurrentItem(1, false);
				break;
			case R.id.wednesday:
				playbill_pager.setCurrentItem(2, false);
				break;
			case R.id.thursday:
				playbill_pager.setCurrentItem(3, false);
				break;
			case R.id.friday:
				playbill_pager.setCurrentItem(4, false);
				break;
			case R.id.saturday:
				playbill_pager.setCurrentItem(5, false);
				break;
			case R.id.sunday:
				playbill_pager.setCurrentItem(6, false);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 预订节目时钟图点击时间监听器
	 */
	class ClockListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Clicks for which BasicToolUtil.isFastClick returns true are ignored entirely.
			if (!BasicToolUtil.isFastClick()) {
				ImageView clock = (ImageView) v;
				// The tag is the ChannelProgram set in getView; its cid is set here before it is
				// handed to the reminder and channel helpers.
				ChannelProgram channelProgram = (ChannelProgram) v.getTag();
				channelProgram.setCid(channelID);
				// A selected clock means booked. Cancelling clears the flag and removes the
				// programme from FyzbRemindHelper, remindPrograms and the channel helper's waiting
				// list, keeping all three in step.
				if (clock.isSelected()) {
					clock.setSelected(false);
					channelProgram.setPreengaged(false);
					FyzbRemindHelper.instance().removeRemindProgram(channelID,
							channelProgram);
					remindPrograms.remove(channelProgram);
					channelHelper.removeWaitingProgram(channelProgram);
					UIUtils.showToast(getApplicationContext(),
							R.string.tip_remind_cancel);
					FyzbStatProxy.instance().onEvent(PlaybillActivity.this,
							StatEnum.REMIND, "stat_cancel_remind_count");
				} else {
					// 当预定节目播放时限小于5分钟时
					long delta_time = channelProgram.getDate().getTime()
							- System.currentTimeMillis();
					// delta_time is milliseconds until the start: a start 3 minutes away gives
					// 180000, which is under 300000, so only a toast appears and nothing is
					// booked. A delta of exactly 0 falls through to booking.
					if ((delta_time > 0) && (delta_time < 5 * 60 * 1000)) {
						UIUtils.showToast(getApplicationContext(),
								R.string.tip_program_isplaying);
					}
					// 当预定节目已经开始播放时
					else if (delta_time < 0) {
						// refresh
						remindPrograms = channelHelper
								.getRemindPrograms("waiting");
						// The programme has already started, so reminders are reloaded and
						// currentDate is refreshed; rows are then restyled against the new time on
						// the page last selected.
						currentDate = new Date(System.currentTimeMillis());
						fillChannelList(mProgramList, false);
					} else {
						clock.setSelected(true);
						// pos comes from indexOf and so depends on ChannelProgram equality. getDay
						// compares weekdays, not calendar dates.
						int pos = mProgramList.indexOf(channelProgram);
						// 当节目表中当前节目不是最后一个且下一个节目在同一天时，
						// 将下一个节目的开始作为当前节目的结束。否则，当前节目设置为播放时间的5个小时后。
						if (pos < mProgramList.size() - 1
								&& channelProgram.getDate().getDay() == mProgramList
										.get(pos + 1).getDate().getDay()) {
							channelProgram.setExpireTime(mProgramList
									.get(pos + 1).getDate().getTime());
						} else {
							// No next programme on the same weekday: a 23:00 start gets an expiry
							// of 23:00 plus 18,000,000 ms, which is 04:00 the next day.
							channelProgram
									.setExpireTime(channelProgram.getDate()
											.getTime()
											+ 5 * 3600 * 1000);
						}
						FyzbStatProxy.instance().onEvent(PlaybillActivity.this,
								StatEnum.REMIND, "stat_remind_count");
						// Booking mirrors cancellation: it sets the flag, registers the programme
						// with FyzbRemindHelper together with the channel name, and adds it to
						// remindPrograms and to the waiting list.
						channelProgram.setPreengaged(true);
						FyzbRemindHelper.instance().addRemindProgram(channelID,
								channelProgram, channelName);
						remindPrograms.add(channelProgram);
						channelHelper.addWaitingProgram(channelProgram);
						UIUtils.showToast(getApplicationContext(),
								R.string.tip_remind_succeed);
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// The layout must be set before init, because init looks up its views.
		setContentView(R.layout.playbill);
		init();
	}

	/**
	 * 初始化View和数据
	 */
	private void init() {
		Intent intent = getIntent();
		// getStringExtra returns null for a missing extra, which replaces the "" defaults.
		channelID = intent.getStringExtra("channelID");
		channelName = intent.getStringExtra("channelName");

		// May be empty, in which case the guide is fetched further down.
		mProgramList = ChannelHelper.instance().getProgramList(channelID);
		alarmcount = SharedPreferenceUtil.getInt(this, "remind_playbill",
				"remind_alarm_count", 0);

		remindPrograms = channelHelper.getRemindPrograms("waiting");
		// 剔除过期的预约
		for (Iterator<ChannelProgram> it = remindPrograms.iterator(); it
				.hasNext();) {
			ChannelProgram cp = it.next();
			// A booking counts as expired once its start time has passed. It is also removed from
			// the channel helper, and Iterator.remove avoids a ConcurrentModificationException
			// during the loop.
			if (cp.getDate().getTime() < System.currentTimeMillis()) {
				it.remove();
				channelHelper.removeWaitingProgram(cp);
			}
		}

		/* 设置标题 */
		fyzb_title_bar = (RelativeLayout) findViewById(R.id.fyzb_title_bar);
		title = (TextView) fyzb_title_bar
				.findViewById(R.id.fyzb_title_bar_title);
		title.setText(R.string.tip_remind_program);

		leftBtn = (Button) fyzb_title_bar.findViewById(R.id.fyzb_title_btn_left);
		rightBtn = (Button) fyzb_title_bar.findViewById(R.id.fyzb_title_btn_right);
		leftBtn.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.GONE);

		/** 初始化数据更新的广播接收器 **/
		mDataChangedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only broadcasts whose reason is "refresh_custom_program" reload bookings; flag
				// false keeps the page the user is on.
				if ("refresh_custom_program".equals(
						intent.getStringExtra("reason"))) {
					remindPrograms = channelHelper
							.getRemindPrograms("waiting");
					fillChannelList(mProgramList, false);
				}
			}
		};
		// The receiver stays registered until onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.Fyzb_Update_Custom_Program_Data");
		registerReceiver(mDataChangedReceiver, filter);

		/** 初始化loading视图 **/
		progressBar = (ProgressBar) findViewById(R.id.loading_view);

		/** 初始化页卡标题的选中线 **/
		dateViewIndex.add((TextView) findViewById(R.id.monday_index));
		dateViewIndex.add((TextView) findViewById(R.id.tuesday_index));
		dateViewIndex.add((TextView) findViewById(R.id.wednesday_index));
		dateViewIndex.add((TextView) findViewById(R.id.thursday_index));
		dateViewIndex.add((TextView) findViewById(R.id.friday_index));
		dateViewIndex.add((TextView) findViewById(R.id.saturday_index));
		dateViewIndex.add((TextView) findViewById(R.id.sunday_index));

		channelNameTV = (TextView) findViewById(R.id.program);
		playBtn = (ImageView) findViewById(R.id.playBTN);
		channelNameTV.setText(channelName);

		playBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Records a page view, then plays this channel using the channel info that
				// ChannelHelper looks up by id.
				FyzbStatService.instance().onPageView("chooseAll_pb");
				FyzbEventControler.playChannel(PlaybillActivity.this,
						ChannelHelper.instance().getChannelInfo(channelID),
						false);
			}
		});

		monday = (TextView) findViewById(R.id.monday);
		tuesday = (TextView) findViewById(R.id.tuesday);
		wednesday = (TextView) findViewById(R.id.wednesday);
		thursday = (TextView) findViewById(R.id.thursday);
		friday = (TextView) findViewById(R.id.friday);
		saturday = (TextView) findViewById(R.id.saturday);
		sunday = (TextView) findViewById(R.id.sunday);

		// Same Monday-to-Sunday order as dateViewIndex and playbillViewList; DateClickListener and
		// the today label both rely on it.
		dateViewList.add(monday);
		dateViewList.add(tuesday);
		dateViewList.add(wednesday);
		dateViewList.add(thursday);
		dateViewList.add(friday);
		dateViewList.add(saturday);
		dateViewList.add(sunday);

		DateClickListener dateClickListener = new DateClickListener();
		monday.setOnClickListener(dateClickListener);
		tuesday.setOnClickListener(dateClickListener);
		wednesday.setOnClickListener(dateClickListener);
		thursday.setOnClickListener(dateClickListener);
		friday.setOnClickListener(dateClickListener);
		saturday.setOnClickListener(dateClickListener);
		sunday.setOnClickListener(dateClickListener);

		/** 初始化contentview **/
		channelNoPlaybillTag = (TextView) findViewById(R.id.channel_no_playbill);
		playbill_pager = (ViewPager) findViewById(R.id.playbill_viewpager);

		inflater = LayoutInflater.from(this);
		// One inflation of the same layout per weekday, with no parent and no attach, because the
		// pager adapter adds and removes these views itself.
		View viewMonday = inflater.inflate(R.layout.single_day_playbill, null,
				false);
		View viewTuesday = inflater.inflate(R.layout.single_day_playbill, null,
				false);
		View viewWednesday = inflater.inflate(R.layout.single_day_playbill, null, 
				false);
		View viewThursday = inflater.inflate(R.layout.single_day_playbill, null, 
				false);
		View viewFriday = inflater.inflate(R.layout.single_day_playbill, null,
				false);
		View viewSaturday = inflater.inflate(R.layout.single_day_playbill, null,
				false);
		View viewSunday = inflater.inflate(R.layout.single_day_playbill, null, 
				false);

		playbillViewList.add(viewMonday);
		playbillViewList.add(viewTuesday);
		playbillViewList.add(viewWednesday);
		playbillViewList.add(viewThursday);
		playbillViewList.add(viewFriday);
		playbillViewList.add(viewSaturday);
		playbillViewList.add(viewSunday);

		// Adapter over the seven fixed views. instantiateItem returns the view itself as the key,
		// so the identity test in isViewFromObject works. destroyItem only detaches the view,
		// which keeps its list adapter in playbillViewList for reuse. The default getItemPosition
		// reports POSITION_UNCHANGED, so page contents are refreshed by fillChannelList setting
		// list adapters, not by pager notifications.
		PagerAdapter pagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return playbillViewList.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView(playbillViewList.get(position));
			}

			@Override
			public int getItemPosition(Object object) {
				return super.getItemPosition(object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(playbillViewList.get(position));
				return playbillViewList.get(position);
			}
		};
		/** 初始化时默认今天对应的索引位置与星期一到星期天（0到6）对应。**/
		current_pageIndex = calculateIndex(DAY_OF_WEEK);
		/** 初始化时默认今天所对应的indexbar（选中线）的可见性为VISABLE **/
		dateViewIndex.get(current_pageIndex).setVisibility(View.VISIBLE);
		/** 初始化时默认今天对应的日期显示为'today'标记 **/
		dateViewList.get(current_pageIndex).setText(R.string.tip_date_today);
		/** 高亮当前节目单日期 **/
		dateViewList
				.get(current_pageIndex)
				.setTextColor(
						getResources().getColor(
										R.color.fyzb_color_playbill_text_blue));
		/** 增加监听器 **/
		playbill_pager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				page_now = arg0;//保存当前所处于的页面
				// Moves the underline to the newly shown page.
				changeSelectedPagerBackground(arg0);
			}
		});
		playbill_pager.setAdapter(pagerAdapter);

		// No cached guide, so it is fetched on a worker thread. Results reach the views only
		// through handler messages, because views may be changed only on the main thread.
		if (mProgramList.isEmpty()) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("cid", channelID);
					String strData = HttpUtil
							.getRequestStrive(
									"http://mini.tvguide.example/api/programs_json.do",
									params);
					if (!StringUtils.isEmpty(strData)) {
						// The returned list becomes mProgramList; if it is empty, the failure
						// notice is shown.
						mProgramList = ChannelHelper.instance()
								.cachePrograms(channelID, strData);
						if (!mProgramList.isEmpty()) {
							handler.obtainMessage(MSG_SUCCESS).sendToTarget();
						} else {
							handler.obtainMessage(MSG_FAILED).sendToTarget();
						}
					} else {
						handler.obtainMessage(MSG_CANNOT_GET).sendToTarget();
					}
				}
			}).start();
		} else {
			fillChannelList(mProgramList, true);
		}
	}

	/**
	 * 注销广播
	 */
	@Override
	protected void onDestroy() {
		// Null only if init never created the receiver.
		if (mDataChangedReceiver != null)
			unregisterReceiver(mDataChangedReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
		// Sets the slide-out animation for the finish just requested.
		overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_right_out);
		super.onBackPressed();
	}

	/**
	 * 高亮对应的日期旁边的选中线
	 * @param pos
	 */
	private void changeSelectedPagerBackground(int pos) {
		// If pos equals current_pageIndex, the same underline is hidden and then shown again, so
		// it stays visible.
		dateViewIndex.get(current_pageIndex).setVisibility(View.INVISIBLE);
		dateViewIndex.get(pos).setVisibility(View.VISIBLE);
		current_pageIndex = pos;
	}

	/**
	 * 当前日期转换为一周的索引位置，即周一到周天位置依次为0，1，2，3，4，5，6
	 * @param index {@code DAY_OF_WEEK}
	 * @return 一周的索引位置
	 */
	private int calculateIndex(int index) {
		// Input uses 0 for Sunday through 6 for Saturday, as do DAY_OF_WEEK and Date.getDay.
		// Sunday 0 maps to 6, Monday 1 to 0, and Saturday 6 to 5.
		return index == 0 ? 6 : index - 1;
	}

	/**
	 * 将节目节目单按日期排序，返回一个二维集合，其中外层集合中的每个子集合元素分别对应每天的节目单集合
	 * 比如周一的节目单集合则是其中索引为0的子集合
	 * @param programList 节目单列表
	 * @return 节目单按日期划分的二维集合
	 */
	public List<List<ChannelProgram>> sortByDate(
			LinkedList<ChannelProgram> programList) {
		// Seven empty lists are created first, so every day index exists even for a day without
		// programmes.
		List<List<ChannelProgram>> programData = new ArrayList<List<ChannelProgram>>();
		for (int i = 0; i < 7; i++) {
			List<ChannelProgram> channelList = new ArrayList<ChannelProgram>();
			programData.add(channelList);
		}
		for (int i = 0; i < programList.size(); i++) {
			// A Wednesday programme has getDay 3, which maps to index 2. Order within a day
			// follows programList, and the same weekday in different weeks shares one list.
			int pos = programList.get(i).getDate().getDay();
			programData.get(calculateIndex(pos)).add(programList.get(i));
		}
		return programData;
	}

	/**
	 * 填充节目表检测预约状态，对节目列表中的节目按星期划分后填充到ViewPager中
	 * @param programList
	 * @param flag {@code true}是，跳转到顶部日期表记为当前日期；{@code false}否，跳转到顶部日期表记为上次选中日期
	 */
	private void fillChannelList(LinkedList<ChannelProgram> programList,
			boolean flag) {
		// 检查节目预定状态
		for (Iterator<ChannelProgram> it = programList.iterator(); it.hasNext();) {
			// Booked state is recomputed for every programme from remindPrograms, using
			// ChannelProgram equality through contains.
			ChannelProgram cp = it.next();
			cp.setCid(channelID);
			if (remindPrograms.contains(cp)) {
				cp.setPreengaged(true);
			} else {
				cp.setPreengaged(false);
			}
		}
		// 若flag是true，跳转到顶部日期表的当前日期，反之则跳转到上次选中的日期处。
		if (flag) {
			// Today's page index, computed the same way as in init.
			playbill_pager.setCurrentItem(calculateIndex(DAY_OF_WEEK), false);
		} else {
			playbill_pager.setCurrentItem(page_now, false);
		}

		progressBar.setVisibility(View.GONE);
		playbill_pager.setVisibility(View.VISIBLE);
		channelNoPlaybillTag.setVisibility(View.GONE);

		// Re-sorted on every call, so each refresh builds new day lists and adapters.
		sortedProgram = sortByDate(programList);

		for (int i = 0; i < 7; i++) {
			// Days with programmes get a fresh adapter. Days without programmes hide the list but
			// keep its space (INVISIBLE) and show the no-playbill text.
			if (sortedProgram.get(i).size() != 0) {
				SingelDayListAdapter adapter = new SingelDayListAdapter(
						sortedProgram.get(i));
				ListView listView = (ListView) playbillViewList.get(i)
						.findViewById(R.id.playbill_list);
				TextView textView = (TextView) playbillViewList.get(i)
						.findViewById(R.id.no_playbill_list_tv);
				textView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else {
				ListView listView = (ListView) playbillViewList.get(i)
						.findViewById(R.id.playbill_list);
				TextView textView = (TextView) playbillViewList.get(i)
						.findViewById(R.id.no_playbill_list_tv);
				listView.setVisibility(View.INVISIBLE);
				textView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 返回一个节目当前进行的状态，有三种类型：当前 将来 过去
	 * @param program {@code ChannelProgram}
	 * @return 以节目时间开播为开始时间，以下一个节目时间开始为结束
	 * 对当前时间与Program列表中节目时间比较。如果当前时间在该节目时间之后，但在下一个节目时间之前，则为当前节目 
	 */
	private ProgramState getProgramState(ChannelProgram program) {
		// Starts as CURRENT. A null programme, or one that starts after currentDate, is FETURE.
		// Otherwise it is PAST only if a next programme exists and currentDate is after that
		// programme's start. Example: programmes at 19:00 and 20:00 with currentDate 20:30 make
		// 19:00 PAST; at 19:30 it is CURRENT. The last programme in the list is never PAST.
		ProgramState state = ProgramState.CURRENT;
		if (program == null || currentDate.before(program.getDate())) {
			state = ProgramState.FETURE;
		} else {
			// If the programme is not in the list, indexOf gives -1, and the test below checks the
			// first programme's start.
			int index = mProgramList.indexOf(program);

			if ((index + 1 < mProgramList.size())
					&& currentDate.after(mProgramList.get(index + 1).getDate())) {
				state = ProgramState.PAST;
			}
		}
		return state;
	}

	/**
	 * 单日节目单的listview适配器
	 */
	class SingelDayListAdapter extends BaseAdapter {
		private List<ChannelProgram> programs = new ArrayList<ChannelProgram>();

		public SingelDayListAdapter(List<ChannelProgram> programs) {
			// Keeps the given day list from sortedProgram rather than a copy, so the empty initial
			// list is discarded.
			this.programs = programs;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Rows are disabled so that tapping one does nothing; only the clock image reacts to
			// taps.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public int getCount() {
			return programs.size();
		}

		@Override
		public Object getItem(int arg0) {
			return programs.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Reuses rows: a new row is inflated and its ViewHolder stored as the tag only when
			// there is no recycled view.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.playbill_list_item,
						parent, false);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
	        ChannelProgram channelProgram = programs.get(position);
	        // Only programmes whose day of month equals currentDate's get state colouring; rows on
	        // other days are always drawn plain with black text.
	        if (channelProgram.getDate().getDate() == currentDate.getDate()) {
				switch (getProgramState(channelProgram)) {
				case FETURE:
					viewHolder.content.setBackgroundColor(
							getResources().getColor(R.color.fyzb_activity_bg));
					viewHolder.play_flag.setVisibility(View.INVISIBLE);
					viewHolder.program_info_time.setTextColor(
							getResources().getColor(R.color.fyzb_color_text_program));
					viewHolder.program_info_name.setTextColor(
							getResources().getColor(R.color.fyzb_color_text_program));
					break;
				case PAST:
					viewHolder.content.setBackgroundColor(
							getResources().getColor(R.color.fyzb_activity_bg));
					viewHolder.play_flag.setVisibility(View.INVISIBLE);
					viewHolder.program_info_time.setTextColor(
							getResources().getColor(R.color.fyzb_color_playbill_text_gray));
					viewHolder.program_info_name.setTextColor(
							getResources().getColor(R.color.fyzb_color_playbill_text_gray));
					break;
				case CURRENT:
					viewHolder.content.setBackgroundColor(
							getResources().getColor(R.color.fyzb_color_playbill_current_bg));
					viewHolder.play_flag.setVisibility(View.VISIBLE);
					viewHolder.program_info_time.setTextColor(
							getResources().getColor(R.color.fyzb_color_playbill_text_blue));
					viewHolder.program_info_name.setTextColor(
							getResources().getColor(R.color.fyzb_color_playbill_text_blue));
					break;
				default:
					break;
				}
			} else {
				viewHolder.content.setBackgroundColor(
						getResources().getColor(R.color.fyzb_activity_bg));
				viewHolder.play_flag.setVisibility(View.INVISIBLE);
				viewHolder.program_info_time.setTextColor(Color.BLACK);
				viewHolder.program_info_name.setTextColor(Color.BLACK);
			}
			viewHolder.program_info_time.setText(channelProgram.getTime24Hour());
			viewHolder.program_info_name.setText(channelProgram.getProgram());
			// the clock books or cancels the programme's reminder
			viewHolder.clock.setTag(channelProgram);
			viewHolder.clock.setSelected(channelProgram.isPreengaged());
			// One shared listener instance serves every row on every page.
			viewHolder.clock.setOnClickListener(clockListener);
			return convertView;
		}
		
		
	}
	
	/**
	 * Child views of a row, looked up once when the row is inflated and reused through the row's
	 * tag.
	 */
	private static class ViewHolder{
    	private LinearLayout content;
    	private ImageView play_flag;
    	private ImageView clock;
    	
    	private TextView program_info_time;
    	private TextView program_info_name;
    	
    	public ViewHolder(View view){
    		content = (LinearLayout)view.findViewById(R.id.content);
        	play_flag = (ImageView)view.findViewById(R.id.play_flag);
        	program_info_time = (TextView)view.findViewById(R.id.program_info_time);
        	program_info_name = (TextView)view.findViewById(R.id.program_info_name);
        	clock = (ImageView)view.findViewById(R.id.clock);
    	}
    	
    }
}
