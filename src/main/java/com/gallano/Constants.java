package com.gallano;

/**
 * Fixed keys, ids and server addresses of the app.
 */
public class Constants {

	public static class TALKINGDATA {
		public static final String APP_KEY = "talkingdata-app-key";
	}

	public static class HARDCODES {
		/** QQ number of the gold market's service desk. */
		public static final String GUESS_MARKET_QQ = "800000000";
		/** Primary category of the anchors' channels (combined live). */
		public static final String ZHUBO_PRIMARY_ID = "6";
		/** Primary category of the game channels (home page "游戏"). */
		public static final String GAME_PRIMARY_ID = "5";
	}

	public static class SERVICE {
		/** The market's QQ, as the goods list last gave it. */
		public static String GET_MARKET_QQ = "";
		/** All channels with their categories: {"channelList":[...],"secTypes":[...]}. */
		public static final String CHANNEL_LIST_URL = "http://channel.example/channellist?platform=android&partner=fyzb3";
		/** Home-page programs (MainPageChannelProgramData). */
		public static final String MAIN_PAGE_PROGRAM_URL = "http://channel.example/mainpage?platform=android";
		/** Home-page banners (BannerDataManagerV5). */
		public static final String BANNER_V5_URL = "http://channel.example/bannerv5?platform=android";
		/**
		 * The app wall (CoolApps: {"wallType","appBannerList","appList"}) with the server-tuned ad
		 * settings in "adConfig" (FyzbService).
		 */
		public static final String COOL_APP_URL = "http://app-stats.example/AppQuery/appwall?platform=android";
		/** User feedback (form app, data), the same service as the older version's feedback. */
		public static final String FEEDBACK_URL = "http://feedback.app.example/datamonitor/feedbackUpdate?platform=android&partner=fyzb3";
		/** A signed-in user's favourite added or removed (uid, cid, op add|remove). */
		public static final String SYNC_FAVORITE_URL = "http://channel.example/user/favorite";
		/** A signed-in user's watch record updated or deleted (uid, cid, op update|delete, record). */
		public static final String SYNC_HISTORY_URL = "http://channel.example/user/history";
	}

	public static class QQ_GROUP_NUMBER {
		public static final String FYZB_GUESS_QQ_SPORT_KEY = "guess-sport-group-key";
		public static final String FYZB_GUESS_QQ_GAME_KEY = "guess-game-group-key";
	}

	/** The client-update check; it already holds a query, callers append "&version=...". */
	public static String checkUpdateUrl() {
		return "http://resource.liveapp.example/android/update.php?platform=android";
	}
}
