/*
 * Collects page-view counts in memory and reports them from one background thread, while separate
 * AsyncTask helpers send one-off play and app events. onPageView adds counts to apps, or to
 * appBuffer while the thread is taking a snapshot, and interrupts the thread's sleep once enough
 * has built up. Each loop of the thread first sends the snapshot taken in the previous loop. It
 * sends a GET built from the shared params map, and a JSON POST when there is realtime content or
 * a pending cid. It then takes a new snapshot of apps under its lock. onPlayCid leaves a cid that
 * the thread attaches to the next report it sends and then clears, and destroy stops the loop and
 * drops all pending counts.
 */
package com.gallano.stat;

import android.os.AsyncTask;

import com.gallano.util.GlobalConfig;
import com.gallano.util.HttpUtil;
import com.gallano.util.StringUtils;
import com.libfifo.FifoController;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FyzbStatService {

	/**
	 * Created lazily by instance(); creating it also starts statThread.
	 */
	private static FyzbStatService instance = null;
	/**
	 * Holds the last page name seen by onPageView that starts with one of the CHOOSE_VIDEO_HOME,
	 * CHOOSE_VIDEO_ALL or CHOOSE_VIDEO_PUSH prefixes. PlayReportAsyncTask sends it as playFrom,
	 * and it stays "unknow" until such a name arrives.
	 */
	private static String lastPlayFrom = "unknow";
	/**
	 * Milliseconds between report loops when more than one name is pending, and also the wait
	 * after any exception or interrupt.
	 */
	private static final int WAIT_TIME = 6000;

	/**
	 * True while the report thread is sending and taking a snapshot; onPageView then counts into
	 * appBuffer instead of apps.
	 */
	private boolean threadLocker = false;

	/**
	 * Cleared by destroy; the thread checks it only at the top of each loop, so it finishes the
	 * current pass and its wait first.
	 */
	private boolean alive = true;
	/**
	 * Report loop: send the previous snapshot, take a new snapshot of apps, then sleep; an
	 * interrupt from onPageView ends the sleep early by throwing into the catch below.
	 */
	private Thread statThread = new Thread() {
		// 临时缓存数据
		private String appString = null;
		// Built at the end of one loop and sent at the start of the next, so a count reaches the
		// server one cycle after its snapshot. appString holds each name repeated up to 10 times,
		// while this one holds name_:_count pairs.
		private String appStringRealtime = null;

		public void run() {

			while (alive) {

				threadLocker = true;

				try {

					// 说明有数据
					if (StringUtils.isNotEmpty(appString)) {

						// Strips the final separator so the split below yields only name_:_count
						// pieces, e.g. "a_:_3;b_:_12;" becomes "a_:_3;b_:_12".
						if (appStringRealtime.endsWith(";")) {
							appStringRealtime = appStringRealtime.substring(0,
									appStringRealtime.length() - 1);

						}

						// A fresh timestamp per report; the other params entries persist across
						// loops because params is shared by every periodic GET.
						params.put("rd", System.currentTimeMillis() + "");

						// uid is added when logged in and stays in params for later reports.
						if (GlobalConfig.instance().getUserInfo().checkLogin()) {
							params.put("uid", GlobalConfig.instance().getUserInfo().getUid());
						}

						String content = "";

						HashMap<String, String> rawParams = new HashMap<String, String>();

						// 解析json数据
						String[] tmpapps = appStringRealtime.split(";");

						// Turns each name_:_count piece into a JSON member, e.g. "a_:_3" gives
						// "a":3, with a trailing comma. Names containing NO_REALTIME_KEY are left
						// out, and pieces without a count are skipped by the empty catch.
						for (int i = 0; i < tmpapps.length; i++) {

							try {
								String[] tmpApp = tmpapps[i].split("_:_");

								if (StringUtils.isNotEmpty(tmpApp[0])
										&& tmpApp[0].indexOf(APP.NO_REALTIME_KEY) < 0)
									content += "\"" + tmpApp[0] + "\":"
											+ tmpApp[1] + ",";

							} catch (Exception e) {

							}
						}

						// Names tagged with NO_REALTIME_KEY still go into the GET, with that tag
						// replaced by "_", so "x_norealtime" becomes "x_".
						appString = appString.replaceAll(APP.NO_REALTIME_KEY,
								"_");

						// Reads and clears cid under the same class lock as onPlayCid, so a cid
						// set during this swap is not lost and is attached to only one report.
						String pendingCid;
						synchronized (FyzbStatService.class) {
							pendingCid = cid;
							cid = "";
						}
						if (!"".equals(pendingCid)) {
							params.put("cid", pendingCid);
							params.put("app", appString);

							// The GET carries the snapshot as app plus the pending cid.
							HttpUtil.getRequest(
									"http://stats.example/report.gif",
									params);

							// content still ends with a comma here, so appending "cid":1 closes
							// the object as valid JSON. The POST is sent even when content is
							// empty, which gives "i":{"cid":1}.
							String postString = "{\"c\":\"androidProduct_"
									+ GlobalConfig.instance().getClientVersion()
											.replaceAll("\\W", "_") + "\",\"id\":\"" + GlobalConfig.instance().getDeviceID()
									+ "\",\"code\":\"000\",\"i\":{" + content
									+ "\"cid\":1}}";
							rawParams.put("isBinaryData", postString);

							HttpUtil.postRequest(
									"http://monitor.example:6001/FlashP2PMonitorNew/RealTimeReport",
									rawParams);

							// cid is removed so later reports do not repeat it until onPlayCid
							// sets a new one.
							params.remove("cid");

						} else {

							// 回传到实时接口

							params.put("app", appString);

							HttpUtil.getRequest(
									"http://stats.example/report.gif",
									params);

							// Without a cid, the POST is sent only when at least one realtime
							// member was built.
							if (StringUtils.isNotEmpty(content)) {

								// Drops the trailing comma, so "a":3,"b":12, becomes "a":3,"b":12
								// before it is wrapped in braces.
								content = content.substring(0,
										content.length() - 1);

								String postString = "{\"c\":\"androidProduct_"
										+ GlobalConfig.instance().getClientVersion()
												.replaceAll("\\W", "_") + "\",\"id\":\""
										+ GlobalConfig.instance().getDeviceID()
										+ "\",\"code\":\"000\",\"i\":{"
										+ content + "}}";
								rawParams.put("isBinaryData", postString);

								HttpUtil.postRequest(
										"http://monitor.example:6001/FlashP2PMonitorNew/RealTimeReport",
										rawParams);
							}

						}

					}

					// Takes the snapshot under the apps lock, which onPageView also takes, so
					// counts are not merged while the entries are being read.
					synchronized (apps) {
						appString = "";
						appStringRealtime = "";
						Iterator<Map.Entry<String, Integer>> it = apps.entrySet().iterator();

						while (it.hasNext()) {

							Map.Entry<String, Integer> entry = it.next();
							int value = entry.getValue();
							String key = entry.getKey();

							appStringRealtime += key + "_:_" + value + ";";

							// Caps the repetition in appString at 10: a count of 12 adds the name
							// ten times, while appStringRealtime keeps the full 12.
							if (value > 10)
								value = 10;

							while (value > 0) {
								appString += key + ";";
								value--;
							}

							// The loop above leaves value at 0 or below, so this makes it negative
							// and every entry is removed; apps is empty after each snapshot.
							value--;

							if (value > 0) {
								apps.put(key, value);
							} else {
								it.remove();
							}
						}

					}

					// From here on, onPageView writes to apps again and merges whatever appBuffer
					// gathered.
					threadLocker = false;

					// apps was emptied above, so its size counts only names added since the lock
					// was released. Two or more names give the 6-second wait; otherwise the wait
					// is 16 seconds.
					if (apps.size() > 1) {
						sleep(WAIT_TIME);
					} else {
						sleep(16000L);
					}

				} catch (Throwable e) {

					// Also reached when an interrupt ends the sleep, so an early wake still waits
					// 6 more seconds before the next pass. An interrupt during this sleep is
					// swallowed and the loop restarts at once.
					try {
						threadLocker = false;
						sleep(WAIT_TIME);
					} catch (Exception e1) {

					}
				}
			}
		};
	};

	// params: localId,fyId,act,platform,device,appVersion
	private HashMap<String, String> params = new HashMap<String, String>();
	/**
	 * Pending counts per page name, guarded by its own monitor; the report thread drains it on
	 * each pass.
	 */
	private HashMap<String, Integer> apps = new HashMap<String, Integer>();
	// 这个链表是为了防止，threadLocker为true时，桶的判断问题
	private HashMap<String, Integer> appBuffer = new HashMap<String, Integer>();

	/**
	 * Pending cid for the next report, read and cleared by the thread under the class lock; an
	 * empty string means none is pending.
	 */
	private static String cid = "";
	private static String lastCid = "";

	/**
	 * Lazily creates the single shared instance on first call; its constructor starts the report
	 * thread.
	 */
	public static FyzbStatService instance() {
		if (instance == null) {
			instance = new FyzbStatService();
		}

		return instance;
	}

	/**
	 * Fills the params shared by every periodic GET, with act set to "pv", and starts the thread.
	 */
	public FyzbStatService() {
		GlobalConfig config = GlobalConfig.instance();

		params.put("localId", config.getDeviceID());
		params.put("fyId", config.getFYID());
		params.put("appVersion", config.getClientVersion());
		params.put("platform", config.getPlatform());
		params.put("device", android.os.Build.DEVICE);
		params.put("act", "pv");

		statThread.start();
	}

	/**
	 * The cid is attached to the next periodic report only and then cleared by the thread.
	 */
	public void onPlayCid(String id) {
		synchronized (FyzbStatService.class) {
			cid = id;
		}
		lastCid = id;
	}

	/*
	 * 记录页面访问次数，累计较多时唤醒上报线程
	 */
	public void onPageView(String appName) {

		// Empty names are ignored.
		if (!StringUtils.isEmpty(appName)) {

			// Prefix match: any name starting with these constants, e.g. "chooseHome_x", becomes
			// the playFrom of later play reports.
			if (appName.indexOf(APP.CHOOSE_VIDEO_HOME) == 0
					|| appName.indexOf(APP.CHOOSE_VIDEO_ALL) == 0
					|| appName.indexOf(APP.CHOOSE_VIDEO_PUSH) == 0) {
				lastPlayFrom = appName;
			}

			// While the thread is taking a snapshot, counts go to appBuffer without locking. They
			// are merged into apps on the next call made while threadLocker is false.
			if (threadLocker) {
				if (appBuffer.containsKey(appName)) {
					appBuffer.put(appName, appBuffer.get(appName) + 1);
				} else {
					appBuffer.put(appName, 1);
				}

			} else {
				// Merges the buffered counts first so none are lost, then adds this view.
				synchronized (apps) {
					Iterator<Map.Entry<String, Integer>> it = appBuffer.entrySet().iterator();

					while (it.hasNext()) {

						Map.Entry<String, Integer> entry = it.next();
						String key = entry.getKey();
						int value = entry.getValue();

						if (apps.containsKey(key)) {
							apps.put(key, apps.get(key) + value);
						} else {
							apps.put(key, value);
						}
					}

					appBuffer.clear();

					// max stays 1 for a new name; a name already at 3 becomes 4 and wakes the
					// thread.
					int max = 1;
					if (apps.containsKey(appName)) {
						max = apps.get(appName) + 1;
						apps.put(appName, max);
					} else {
						apps.put(appName, 1);
					}

					// Wakes the report thread early once more than three distinct names are
					// pending or this name passes three views.
					if (apps.size() > 3 || max > 3)
						if (statThread != null && statThread.isAlive()) {
							statThread.interrupt();
						}

				}

			}

		}
	}

	/**
	 * Play events bypass the periodic loop. The arguments travel as strings, play time first, and
	 * are parsed back in doInBackground.
	 */
	public static void onPlayReport(String cid, int playtime) {
		PlayReportAsyncTask playReportAsyncTask = new PlayReportAsyncTask();
		playReportAsyncTask.execute(new String[] { String.valueOf(playtime),
				cid });
	}

	/**
	 * Uses "androidProduct" as partner, which becomes the c prefix of the POST.
	 */
	public static void onAppReport(String app) {
		APPReportAsyncTask playReportAsyncTask = new APPReportAsyncTask();
		playReportAsyncTask.execute(new String[] { app, "androidProduct", "" });
	}

	public static void onAppReport(String app, String partner) {
		APPReportAsyncTask playReportAsyncTask = new APPReportAsyncTask();
		playReportAsyncTask.execute(new String[] { app, partner, "" });
	}

	/**
	 * The "onlyRealtime" marker makes the task skip the GET and send only the POST; a false flag
	 * behaves like the two-argument overload.
	 */
	public static void onAppReport(String app, String partner,
			Boolean onlyRealtime) {
		APPReportAsyncTask playReportAsyncTask = new APPReportAsyncTask();
		if (onlyRealtime) {
			playReportAsyncTask.execute(new String[] { app, partner,
					"onlyRealtime" });
		} else {
			playReportAsyncTask.execute(new String[] { app, partner, "" });
		}

	}

	/**
	 * Pending counts are dropped, not sent; the thread exits after its current pass and wait,
	 * since alive is checked only at the start of each loop.
	 */
	public void destroy() {
		alive = false;
		if (statThread != null && statThread.isAlive()) {
			statThread.interrupt();
		}

		synchronized (apps) {
			appBuffer.clear();
			apps.clear();
		}
	}

	/**
	 * Sends one GET per play with act "play", the given cid and play length, and the playFrom
	 * recorded by onPageView.
	 */
	public static class PlayReportAsyncTask extends
			AsyncTask<String, Void, Integer> {

		String jsonString;

		@Override
		protected Integer doInBackground(String... argus) {

			// argus[0] is the play time and argus[1] the cid, matching the order used in
			// onPlayReport.
			Integer playtime = Integer.valueOf(argus[0]);
			String cid = argus[1];

			HashMap<String, String> params = new HashMap<String, String>();
			GlobalConfig config = GlobalConfig.instance();

			params.put("localId", config.getDeviceID());
			params.put("appVersion", config.getClientVersion());
			params.put("platform", config.getPlatform());
			params.put("device", android.os.Build.DEVICE);
			params.put("act", "play");
			params.put("cid", cid);
			params.put("app", "mobilePlayRecord");
			params.put("playFrom", lastPlayFrom);
			params.put("playLength", String.valueOf(playtime));

			if (GlobalConfig.instance().getUserInfo().checkLogin()) {
				params.put("uid", GlobalConfig.instance().getUserInfo().getUid());
			}

			HttpUtil.getRequest("http://stats.example/report.gif",
					params);

			return null;
		}
	}

	/**
	 * Reports one app event: an optional GET, then a JSON POST that counts the app once.
	 */
	public static class APPReportAsyncTask extends
			AsyncTask<String, Void, Integer> {

		String jsonString;

		@Override
		protected Integer doInBackground(String... argus) {

			String app = argus[0];
			String partner = argus[1];
			String onlyRealtime = argus[2];

			HashMap<String, String> params = new HashMap<String, String>();

			GlobalConfig config = GlobalConfig.instance();
			params.put("localId", config.getDeviceID());
			params.put("appVersion", config.getClientVersion());
			params.put("platform", config.getPlatform());
			params.put("device", android.os.Build.DEVICE);
			params.put("act", "pv");
			params.put("app", app);

			// A third argument of "onlyRealtime" skips the GET; anything else, including the empty
			// string, sends it.
			if (onlyRealtime == null || !onlyRealtime.equals("onlyRealtime")) {
				HttpUtil.getRequest("http://stats.example/report.gif",
						params);
			}

			// Non-word characters become underscores, so a version such as "3.2.1" turns into
			// "3_2_1".
			String versionInfo = GlobalConfig.instance().getClientVersion()
					.replaceAll("\\W", "_");
			// fifo用自己的version
			if (partner.indexOf("fifoMonitor") == 0
					|| partner.indexOf("ijkplayerMonitor") == 0) {
				// For the fifoMonitor and ijkplayerMonitor partners, the version comes from
				// FifoController; if that call throws, "unknow" stays.
				versionInfo = "unknow";
				try {
					versionInfo = FifoController.getFifoVersion().replaceAll("\\W", "_");
				} catch (Throwable e) {

				}
			}

			// Dots in the app name become underscores, so "a.b" is reported as "a_b":1.
			String postString = "{\"c\":\"" + partner + "_"
					+ versionInfo + "\",\"id\":\""
					+ GlobalConfig.instance().getDeviceID() + "\",\"code\":\"000\",\"i\":{\""
					+ app.replaceAll("\\.", "_") + "\":1}}";

			HashMap<String, String> rawParams = new HashMap<String, String>();
			rawParams.put("isBinaryData", postString);

			HttpUtil.postRequest(
					"http://monitor.example:6001/FlashP2PMonitorNew/RealTimeReport",
					rawParams);

			return null;
		}
	}

	/**
	 * Page and event names passed to onPageView and onAppReport; names containing NO_REALTIME_KEY
	 * are left out of the realtime POST.
	 */
	public static class APP {

		// ----------------------主框架-----------------------//
		public static final String MAIN = "fyzbAnd";

		/**
		 * tab页面
		 */
		public static final String PAGE_HOMEPAGE = "pageHomepage";
		public static final String PAGE_CHANNEL = "pageChannel";
		public static final String PAGE_DISCOVER = "pageDiscover";
		public static final String PAGE_MINE = "pageMine";
		/************** search************************************/
		public static final String SEARCH_CLICK = "searchClick_";
		/*****************
		 * sreach 来源
		 **************************/
		public static final String SEARCH_FROM = "searchFrom_";
		/**
		 * 投注积分墙入口
		 */
		public static final String SCORE_WALL_CLICK = "swClick";
		public static final String SCORE_WALL_CLICK_IN = "swClickIn";

		/**
		 * 自定义点击
		 */
		public static final String SET_OPTION = "setOption";

		/**
		 * Market
		 */
		public static final String MARKET_SHOW = "maketShow_";
		public static final String MARKET_CLICK_YES = "marketYes_";
		public static final String MARKET_CLICK_NO = "marketNo_";

		/******************* 登录 **********************/
		public static final String LOGIN_SHOW = "loginShow_";

		public static final String LOGIN_SUCCESS = "loginSuc_";
		public static final String LOGIN_FAIL = "loginFail_";

		/* 影视推送 */
		public static final String PUSH_OPEN = "pushOpn_";
		public static final String PUSH_RECEIVE = "pushRcv_";

		/*********************** Discover界面统计START **********************/
		public static final String DISCOVER_CLICK_ONEAPP = "dscvClkOneApp";
		public static final String DISCOVER_CLICK_COOLAPP = "dscvClkCoolApp";
		/**
		 * 对话框中点确定/取消的统计事件
		 */
		public static final String DISCOVER_CLICK_ONEAPP_YES = "dscvClkOneAppY";
		public static final String DISCOVER_CLICK_ONEAPP_NO = "dscvClkOneAppN";
		public static final String DISCOVER_CLICK_BAR = "dscvClkBar";
		public static final String DISCOVER_CLICK_MARKET = "dscvClkMarket";
		public static final String DISCOVER_CLICK_DIY = "dscvClkDiy";
		public static final String DISCOVER_CLICK_SHAKING = "dscvClkShake";
		public static final String DISCOVER_CLICK_GUESS = "dscvClkGuess";

		/**
		 * Game
		 */
		public static final String DISCOVER_MY_GAME = "discoverMyGame";
		public static final String DISCOVER_GAME_LIST = "discoverGameList";
		public static final String DISCOVER_GAME_CONTENT = "discoverGameContent";
		public static final String DISCOVER_BET_OPEN = "discoverBetOpen";
		public static final String DISCOVER_BET_FORWARD = "discoverBetForward";
		public static final String DISCOVER_BET_SUCCESS = "discoverBetSuccess";
		public static final String DISCOVER_GET_REWARD = "discoverGetReward";
		/*********************** PlayerGame统计START **********************/
		public static final String PLAY_GAME_LIST = "playGameList";
		public static final String PLAY_PROTRAIL_GAME_CONTENT = "playPortraitGameContent";
		public static final String PLAY_PROTRAIL_BET_OPEN = "playPortraitBetOpen";
		public static final String PLAY_PROTRAIL_BET_FORWARD = "playPortraitBetForward";
		public static final String PLAY_PROTRAIL_BET_SUCCESS = "playPortraitBetSuccess";
		public static final String PLAY_LANDSCAPE_GAME_CONTENT = "playLandScapeGameContent";
		public static final String PLAY_LANDSCAPE_BET_OPEN = "playLandScapeBetOpen";
		public static final String PLAY_LANDSCAPE_BET_FORWARD = "playLandScapeBetForward";
		public static final String PLAY_LANDSCAPE_BET_SUCCESS = "playLandScapeBetSuccess";
		public static final String PLAY_GET_REWARD = "playGetReward";
		/*********************** PlayerGame统计END **********************/

		/*********************** Discover界面统计END **********************/

		public static final String MARKET_EXCHANGE = "MarketExchange";

		/*********************** 小球播放开始 **********************/
		public static final String FLOAT_PLAYER = "fyzbAndPlayer_F";

		public static final String LANDSCAPE_PLAYER = "fyzbAndPlayer_L";

		// ---------------竖屏播放器界面---------------//
		public static final String PLAYER_PORTRAIT = "playerP";
		public static final String PLAYER_FLOATPLAYER = "playerFload";
		public static final String PLAYER_LOCKER = "playerLocker";

		public static final String PLAYER_DANMU = "playerDanmu";

		public static final String PLAYER_DANMU_PORTRAIT_ON = "playerDanmuPtOn";// on
		public static final String PLAYER_DANMU_PORTRAIT_OFF = "playerDanmuPtOff";// off

		public static final String PLAYER_SHARE = "playerShare";
		public static final String PLAYER_MORE = "playerMore";

		public static final String PLAYER_MORE_FEEDBACK = "playerMoreFB";
		public static final String PLAYER_MORE_SETTING = "playerMoreSet";

		// 竖屏更多收藏开关统计
		public static final String PLAYER_MORE_FAVOR_ON = "playerMoreFavOn";
		public static final String PLAYER_MORE_FAVOR_OFF = "playerMoreFavOff";

		public static final String PLAYER_MORE_FAVOR_PORTRAIT_ON = "playerMoreFavPtOn";
		public static final String PLAYER_MORE_FAVOR_PORTRAIT_OFF = "playerMoreFavPtOff";

		public static final String PLAYER_PORTRAIT_WEBVIEW = "playerPWeb";

		// 播放时：清晰度切换统计
		public static final String PLAYER_SWITCH = "playerSwitch";
		// ---------------竖屏播放器界面---------------//

		// ---------------横屏播放器界面---------------//
		public static final String PLAYER_LANDSCAPE = "playerL";
		public static final String PLAYER_LANDSCAPE_WEBVIEW = "playerLWeb";
		// 画面比例
		public static final String PLAYER_SCREENFIT = "playerFit";

		public static final String PLAYER_PLAYBILL = "playerPlayBill";
		public static final String PLAYER_UNLOCKER = "playerUnLocker";

		/*********************** 小球播放结束 **********************/

		public static final String NO_REALTIME_KEY = "_norealtime";

		/*********************** 倒数据显示 START **********************/
		public static final String PLAYBILL_SHOW = "playBillShow";
		public static final String PLAYBILL_SUB_TYPE = "playBillSubType";
		public static final String PLAYBILL_SUB_DAY = "playBillSubDay";
		public static final String PLAYBILL_SUB_TYPE_UNLOGIN = "playBillSubTypeUnlg";
		/*********************** 倒数据显示 END **********************/

		/*********************** 竞猜常量 START **********************/
		// 竞猜入口
		public static final String GAMBLE_ENTER = "gamble_enter";
		// 冠军赛入口
		public static final String GAMBLE_CHAMPIONSHIP = "gamble_enter_championship";
		// 新手入门
		public static final String GAMBLE_NEWBIE = "gamble_enter_newbie";
		// 今日我推界面点击返回(此返回需指的是主界面的上一级界面)
		public static final String GAMBLE_BACK = "gamble_enter_back";
		/*********************** 竞猜常量 END **********************/

		public static final String CHOOSE_FAIL = "chooseFail";
		public static final String CHOOSE_HIT = "chooseHit";
		public static final String CHOOSE_DEFAULT_HIT = "chooseDefaultHit";
		public static final String CHOOSE_DEFAULT_BAIDU = "chooseDefaultBaidu";
		public static final String CHOOSE_SEARCH = "chooseSearch";

		/*********************** 开始频道列表加载耗时统计事件 ********************************/
		public static final String LOAD_CHANNELS = "loadChannels";
		public static final String LOAD_CHANNELS_FAIL = "loadChannelsFail";
		public static final String LOAD_CHANNELS_BACCKUP = "loadChannelsBackup";

		public static final String LOAD_PROGRAMS = "loadPrograms";
		public static final String LOAD_PROGRAMS_FAIL = "loadProgramsFail";
		public static final String LOAD_PROGRAMS_BACCKUP = "loadProgramsBackup";

		/*********************** 开始BarHome 页面加载耗时统计事件 ********************************/
		public static final String BAR = "bar";
		public static final String BAR_FROM_BARHOME = "barFromBarHome";
		public static final String BAR_FROM_GUESS = "barFromGuess";
		public static final String BAR_FROM_TOPIC = "barFromTopic";
		public static final String BAR_FROM_HOMEPAGE = "barFromHome";
		public static final String BAR_FROM_PERSON = "barFromPrsn";

		public static final String BAR_STD = "barSTD";
		/**
		 * 贴吧话题列表
		 */
		public static final String BAR_TOPIC = "barTopic";
		public static final String BAR_TOPIC_STD = "barTopicSTD";
		/**
		 * These three are the prefixes onPageView matches to set lastPlayFrom.
		 */
		public static final String CHOOSE_VIDEO_HOME = "chooseHome";
		public static final String CHOOSE_VIDEO_ALL = "chooseAll";
		public static final String CHOOSE_VIDEO_PUSH = "choosePush";
		public static final String CHOOSE_VIDEO_SUB = "chooseSub";
		public static final String CHOOSE_VIDEO_HISTORY = "chooseHstry";
		public static final String CHOOSE_VIDEO_MISS = "chooseMiss";
		public static final String CHOOSE_VIDEO_SHAKE = "chooseShake";
		public static final String CHOOSE_VIDEO_ALARM = "chooseAlarm";
		public static final String CHOOSE_VIDEO_SEARCH = "chooseSearch";
		public static final String CHOOSE_VIDEO_BANNER = "chooseBanner";
		public static final String CHOOSE_VIDEO_WEBVIEW = "chooseWebviw";

		public static final String ENTER_COMBINED_HOME = "enterCombined";
		public static final String CHOOSE_COMBINED_HOME = "chooseCombined";

	}

}
