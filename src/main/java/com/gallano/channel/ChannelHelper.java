/*
 * Keeps the app's in-memory channel catalogue and the user lists built on top of it, and persists
 * most of them in shared preferences. A channel-list JSON array is parsed into daquanChannels and
 * then copied into allChannels, which is the map every reader locks on. Rebuilding allChannels
 * re-derives every list already present in channelsCache (all, by rating, by type, history,
 * favourites) and re-buckets channels in the inner ChannelCategoryManager. Favourites and history
 * are merged with server data, persisted as JSON, and queued as sync tasks through
 * FyzbTaskManager. Also stored here are search history, shake records, program guides in a small
 * cache, reminder lists and recently watched program names.
 */
package com.gallano.channel;

import android.content.Context;
import android.os.Build;
import android.util.SparseArray;

import com.gallano.custom.CustomHelper;
import com.gallano.fun.ShakeRecord;
import com.gallano.history.HistoryRecord;
import com.gallano.program.ChannelProgram;
import com.gallano.program.ChannelProgramUpgrade;
import com.gallano.task.FyzbTaskManager;
import com.gallano.task.SyncFavoriteChannelTask;
import com.gallano.task.SyncHistoryRecordTask;
import com.gallano.util.BasicToolUtil;
import com.gallano.util.GlobalConfig;
import com.gallano.util.LogOut;
import com.gallano.util.SharedPreferenceUtil;
import com.gallano.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelHelper {

	/**
	 * Eagerly created singleton, so the constructor (and its shared-preference reads) runs when
	 * the class is first initialised; callers reach it through instance().
	 */
	private static final ChannelHelper helper = new ChannelHelper();
	public static HashMap<String, String> typeIdToTypeName = new HashMap<String, String>();
	/** 可显示好频道的数量 */
	public int goodChannelsNum = 600;
	/**
	 * Special list keys: getChannelsByType sends -4, -3, -2 and -1 to their own builders, and any
	 * other value is treated as a channel type or secondary type id and cached in channelsCache
	 * under that id.
	 */
	public static final int KEY_ALL = -2;
	public static final int KEY_HISTORY = -3;
	public static final int KEY_SUBSCRIBER = -4;
	public static final int KEY_RATTING = -1;
	public static final int KEY_NOTHING = 0;
	public static final int KEY_NONE = -1024;

	/**
	 * Sorts by getOrder descending, with null entries first; for example orders 5 and 2 give rhs -
	 * lhs = -3, so the channel with order 5 comes first.
	 */
	private Comparator<Channel> mOrderComparator = new Comparator<Channel>() {

		@Override
		public int compare(Channel lhs, Channel rhs) {
			if (lhs == null) {
				return rhs == null ? 0 : -1;
			} else {
				return rhs == null ? 1 : (rhs.getOrder() - lhs.getOrder());
			}
		}
	};

	/**
	 * Puts nulls first, then channels with an empty online count, then the rest by online count
	 * descending (parsed as Double). A non-numeric online string makes Double.valueOf throw
	 * NumberFormatException, which escapes from Collections.sort.
	 */
	private Comparator<Channel> mOnlineComparator = new Comparator<Channel>() {

		@Override
		public int compare(Channel lhs, Channel rhs) {
			int result = 0;

			if (lhs == null) {
				result = rhs == null ? 0 : -1;
			} else {
				if (rhs == null) {
					result = 1;
				} else {
					String lOnline = lhs.getOnline();
					String rOnline = rhs.getOnline();
					if (StringUtils.isEmpty(lOnline)) {
						result = StringUtils.isEmpty(rOnline) ? 0 : -1;
					} else if (StringUtils.isEmpty(rOnline)) {
						result = 1;
					} else {
						Double lNum = Double.valueOf(lOnline);
						Double rNum = Double.valueOf(rOnline);
						if (lNum > rNum) {
							result = -1;
						} else if (lNum < rNum) {
							result = 1;
						}
					}
				}
			}

			return result;
		}
	};

	/**
	 * Puts nulls first, then records by watch time descending, so the most recently watched record
	 * comes first.
	 */
	private Comparator<HistoryRecord> mWatchTimeComparator = new Comparator<HistoryRecord>() {

		@Override
		public int compare(HistoryRecord lhs, HistoryRecord rhs) {
			int result = 0;

			if (lhs == null) {
				result = rhs == null ? 0 : -1;
			} else {
				if (rhs == null) {
					result = 1;
				} else {
					long lWatchTime = lhs.getWatchTime();
					long rwatchTime = rhs.getWatchTime();

					if (lWatchTime > rwatchTime) {
						result = -1;
					} else if (lWatchTime < rwatchTime) {
						result = 1;
					}

				}
			}

			return result;
		}
	};

	/**
	 * Puts nulls first, then favourites in ascending String.compareTo order of their index
	 * strings, which are made by calcIndex.
	 */
	private Comparator<SubscriberRecord> mDictionaryOrderedComparator = new Comparator<SubscriberRecord>() {

		@Override
		public int compare(SubscriberRecord lhs, SubscriberRecord rhs) {
			int result = 0;

			if (lhs == null) {
				result = rhs == null ? 0 : -1;
			} else {
				if (rhs == null) {
					result = 1;
				} else {
					String lIndex = lhs.getIndex();
					String rIndex = rhs.getIndex();

					result = lIndex.compareTo(rIndex);

				}
			}

			return result;
		}
	};

	/**
	 * Sorts by secondary type ascending, except that secondary type 0 goes after any non-zero
	 * value. Example: lhs 0 and rhs 3 give 3 - 0 = 3, so lhs goes after rhs; lhs 2 and rhs 5 give
	 * -3, so lhs goes first.
	 */
	private Comparator<Channel> mNavTypeComparator = new Comparator<Channel>() {

		@Override
		public int compare(Channel lhs, Channel rhs) {
			int navTypel = lhs.getSecType();
			int navTyper = rhs.getSecType();

			if (navTypel == 0 || navTyper == 0) {
				return navTyper - navTypel;
			}

			return navTypel - navTyper;
		}
	};

	/**
	 * Alphabet used by calcIndex and produceIndexChar. Its characters run in ascending
	 * character-code order (digits, then uppercase, then lowercase), so replacing a character with
	 * the one before it gives a string that compares lower.
	 */
	private String indexStrings = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

	/**
	 * Puts nulls first, then programs by start date ascending; the reminder lists are kept in this
	 * order.
	 */
	private Comparator<ChannelProgram> mTimeOrderedComparator = new Comparator<ChannelProgram>() {

		@Override
		public int compare(ChannelProgram lhs, ChannelProgram rhs) {
			int result = 0;

			if (lhs == null) {
				result = rhs == null ? 0 : -1;
			} else {
				if (rhs == null) {
					result = 1;
				} else {
					long lWatchTime = lhs.getDate().getTime();
					long rwatchTime = rhs.getDate().getTime();

					if (lWatchTime < rwatchTime) {
						result = -1;
					} else if (lWatchTime > rwatchTime) {
						result = 1;
					}

				}
			}

			return result;
		}
	};

	/**
	 * Shake records loaded from the ten preference slots and updated in step with them by
	 * saveShakeRecord.
	 */
	private LinkedList<ShakeRecord> shakeRecords = new LinkedList<ShakeRecord>();

	/**
	 * Raw result of the last successful updateDaquanChannels, keyed by channel id in the order set
	 * by mNavTypeComparator; it is replaced as a whole rather than edited.
	 */
	private LinkedHashMap<String, Channel> daquanChannels = new LinkedHashMap<String, Channel>();
	/**
	 * Catalogue read by every lookup; the map object is never replaced, so locking on it stays
	 * valid across updates.
	 */
	private LinkedHashMap<String, Channel> allChannels = new LinkedHashMap<String, Channel>();
	private LinkedHashMap<ClassifyObject, List<ClassifyObject>> classifyMap = new LinkedHashMap<ClassifyObject, List<ClassifyObject>>();
	/**
	 * Derived lists keyed by the KEY_ constants or by a type id; the get* methods fill an entry on
	 * first use, and updateChannels rebuilds only entries that are already present.
	 */
	private Map<Integer, LinkedList<? extends Channel>> channelsCache = new HashMap<Integer, LinkedList<? extends Channel>>();
	/**
	 * Watch history keyed by channel id; updateHistoryData swaps in a new map object.
	 */
	private LinkedHashMap<String, HistoryRecord> historyRecords = new LinkedHashMap<String, HistoryRecord>();
	/**
	 * Favourites keyed by channel id; updateSubscriberData swaps in a new map object.
	 */
	private LinkedHashMap<String, SubscriberRecord> subscriberMap = new LinkedHashMap<String, SubscriberRecord>();
	/**
	 * Search history, newest first, at most 20 entries.
	 */
	private LinkedList<String> searchRecord = new LinkedList<String>();

	/** 缓存已探知的节目单 */
	private LinkedHashMap<String, LinkedList<ChannelProgram>> programCache = new LinkedHashMap<String, LinkedList<ChannelProgram>>();
	/**
	 * Keys under which the reminder lists are copied into programCache, sharing it with the
	 * per-channel guides.
	 */
	public static final String KEY_PROGRAM_WAIT_LIST = "waiting";
	public static final String KEY_PROGRAM_EXPIRE_LIST = "expire";
	/**
	 * Programs waiting for a reminder, in date order, persisted to "remind_playbill".
	 */
	private LinkedList<ChannelProgram> waitingProgram = new LinkedList<ChannelProgram>();
	/**
	 * Expired reminder programs, in date order, persisted to "expire_data".
	 */
	private LinkedList<ChannelProgram> expireProgram = new LinkedList<ChannelProgram>();
	private ChannelCategoryManager mChannelCategoryManager;

	private static Boolean useForbidSpecail() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Loads the persisted search history, shake records and reminder lists at class
	 * initialisation, then creates the category manager that getCategoryManager returns.
	 */
	private ChannelHelper() {
		// 搜索记录
		initSeachRecord();

		// 摇一摇记录
		initShakeRecords();
		//用于保存点亮和过期的提醒
		initRemindData();
		// 初始化频道分类管理器。
		mChannelCategoryManager = new ChannelCategoryManager();
	}

	/**
	 * Rebuilds the catalogue and the classify data from the JSON stored in "fyzb_all_channels",
	 * but only for the parts that are still empty. The stored object holds "channelList" for
	 * channels and "secTypes" for classify data, and it is parsed at most once per call.
	 */
	public void ensureInited() {
		Context context = GlobalConfig.instance().getApplicationContext();
		JSONObject result = null;
		String channelsJson = "";
		if (allChannels.isEmpty()) {
			try {
				if (result == null) {
					channelsJson = SharedPreferenceUtil.getString(GlobalConfig.instance().getApplicationContext(),
							"fyzb_all_channels", "all_channels_data", "");
					try {
						result = new JSONObject(channelsJson);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// If the stored string is missing or not valid JSON, result stays null and the
				// NullPointerException is caught here, leaving the catalogue empty.
				updateDaquanChannels(result.getJSONArray("channelList"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reuses result parsed by the first block, and parses again only when the catalogue was
		// already filled.
		if (classifyMap.isEmpty()) {
			try {
				if (result == null) {
					channelsJson = SharedPreferenceUtil.getString(GlobalConfig.instance().getApplicationContext(),
							"fyzb_all_channels", "all_channels_data", "");
					try {
						result = new JSONObject(channelsJson);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				updateClassifyData(result.getJSONArray("secTypes"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static ChannelHelper instance() {
		return helper;
	}

	/**
	 * Empties the catalogue and its derived lists and removes the stored channel JSON and its sync
	 * time, so ensureInited has nothing to restore. classifyMap, history and favourites are not
	 * touched.
	 */
	public void clearAllChannels() {
		// 清空旧有的sharedpref数据。
		Context context = GlobalConfig.instance().getApplicationContext();

		synchronized (allChannels) {
			allChannels.clear();
		}

		synchronized (daquanChannels) {
			daquanChannels.clear();
		}

		synchronized (channelsCache) {
			channelsCache.clear();
		}

		SharedPreferenceUtil.removeKey(context, "fyzb_all_channels", "all_channels_data");
		SharedPreferenceUtil.removeKey(context, "sync_record", "all_channels_sync_time");
	}

	public boolean isDaquanEmpty() {
		return daquanChannels.isEmpty();
	}

	/**
	 * Rebuilds each kind of list currently cached; history and favourites are first refreshed from
	 * allChannels so they carry current channel fields.
	 */
	private void updateChannels() {
		// The parse methods put into channelsCache only keys that are already present, which
		// replaces values without structurally changing the HashMap, so this iteration over keySet
		// can continue.
		for (int sortedType : channelsCache.keySet()) {
			if (KEY_ALL == sortedType) {
				parseAllChannels();
			} else if (KEY_RATTING == sortedType) {
				parseChannelsByRating();
			} else if (KEY_HISTORY == sortedType) {
				fillHistoryData(historyRecords);
				parseHistoryRecords();
			} else if (KEY_SUBSCRIBER == sortedType) {
				fillSubscriberData(subscriberMap);
				parseSubscriberData();
			} else {
				parseChannelsByType(sortedType,false);
			}
		}
	}

	/**
	 * 在大全频道更新之后调用，用于更新所有频道
	 */
	private boolean updateAllChannels() {
		boolean result = false;

		try {
			synchronized (allChannels) {

				LinkedHashMap<String, Channel> tmp = new LinkedHashMap<String, Channel>();

				LinkedHashMap<String, Channel> tmp2 = new LinkedHashMap<String, Channel>();

				try {
					Iterator<Map.Entry<String, Channel>> iter = daquanChannels.entrySet().iterator();

					while (iter.hasNext()) {
						Map.Entry<String, Channel> entry = iter.next();

						Channel val = entry.getValue();

						tmp2.put(entry.getKey(), val);
					}

					// Readers that take allChannels after the update see the full new map. The map
					// object itself is kept, so it stays the one lock for every reader.
					allChannels.clear();
					allChannels.putAll(tmp2);

				} catch (Exception e) {
				}
			}

			// Derived lists are rebuilt after the lock is released; each parse method takes the
			// allChannels lock itself, and the category manager re-buckets from the same new map.
			updateChannels();

			getCategoryManager().updateAllChannels();
			
			result = true;
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * Parses the array into channels, sorts them with mNavTypeComparator, swaps them into
	 * daquanChannels and then propagates them to allChannels. A null or empty array, or a parse
	 * failure, returns false and changes nothing.
	 */
	public boolean updateDaquanChannels(JSONArray array) {
		boolean result = false;

		if (null != array && array.length() != 0) {
			LinkedList<Channel> channellist = new LinkedList<Channel>();

			if (ChannelParser.updateProuctsInfo(array, channellist)) {
				Collections.sort(channellist, mNavTypeComparator);

				LinkedHashMap<String, Channel> tmp = new LinkedHashMap<String, Channel>();
				Iterator<Channel> iterator = channellist.iterator();
				while (iterator.hasNext()) {
					Channel c = iterator.next();
					// If two entries share a channel id, the later value wins but keeps the
					// position of the first, because LinkedHashMap keeps insertion order on
					// re-put.
					tmp.put(c.getChannelID(), c);
				}

				// The new map is published under the old map's lock; the old map is then cleared
				// so holders of that reference see it empty.
				synchronized (daquanChannels) {
					LinkedHashMap<String, Channel> tmp2;
					tmp2 = daquanChannels;
					daquanChannels = tmp;

					tmp2.clear();
				}

				result = updateAllChannels();

			}
		}

		return result;
	}

	/**
	 * Builds the rating list: enabled channels (lowest forbid-type bit set) by online count
	 * descending, with stickied channels moved to the front and the top channel with positive
	 * order placed right after them. The list is cached under KEY_RATTING.
	 */
	private LinkedList<Channel> parseChannelsByRating() {
		synchronized (allChannels) {
			LinkedList<Channel> results = new LinkedList<Channel>();

			for (Channel channel : allChannels.values().toArray(new Channel[0])) {
				if (channel != null && (channel.getForbidType() & 1) > 0) {
					results.add(channel);
				}
			}

			Collections.sort(results, mOnlineComparator);

			LinkedList<Channel> tmp = new LinkedList<Channel>();
			LinkedList<Channel> tmp2 = new LinkedList<Channel>();

			Channel channel;
			Iterator<Channel> iter = results.iterator();

			while (iter.hasNext()) {
				channel = iter.next();

				// Only the first channel met with a positive order is taken (tmp holds at most
				// one), and it is taken before the stickied check.
				if (channel.getOrder() > 0 && tmp.size() < 1) {
					tmp.add(channel);
					iter.remove();
					continue;
				}

				// Matches the channel id against CustomHelper.stickiedSet; a matching channel is
				// moved to tmp2 with addFirst, so tmp2 ends up in reverse of the online order.
				if ((!CustomHelper.stickiedSet.isEmpty())) {

					Iterator<String> iterS = CustomHelper.stickiedSet.iterator();
					String tmpCid;
					while (iterS.hasNext()) {
						tmpCid = iterS.next();

						if (channel.getChannelID().equals(tmpCid)) {

							if (!tmp.contains(channel)) {
								tmp2.addFirst(channel);
								iter.remove();
								break;
							}
						}
					}
				}
			}
			Collections.sort(tmp, mOrderComparator);

			iter = tmp.iterator();
			while (iter.hasNext()) {
				channel = iter.next();
				results.addFirst(channel);
			}

			// Adding tmp2 to the front one at a time reverses it again: stickied A (more online)
			// and B give tmp2 [B, A], and the results start with A, B, followed by the ordered
			// channel.
			iter = tmp2.iterator();
			while (iter.hasNext()) {
				channel = iter.next();
				results.addFirst(channel);
			}

			tmp.clear();
			tmp2.clear();

			channelsCache.put(KEY_RATTING, results);

			return results;

		}
	}
	
	/**
	 * Returns the first video source URL of up to 64 enabled channels, taken in online-count
	 * order. A channel with no source list is skipped.
	 */
	public ArrayList<String> parseChannelsVsouceUrl() {
		synchronized (allChannels) {
			LinkedList<Channel> results = new LinkedList<Channel>();
			for (Channel channel : allChannels.values().toArray(new Channel[0])) {
				if (channel != null && (channel.getForbidType() & 1) > 0) {
					results.add(channel);
				}
			}

			Collections.sort(results, mOnlineComparator);
			ArrayList<String> urlDatas=new ArrayList<String>();
			try {
				// 取前64个
				if (results.size() > 0) {
					for (int i = 0; i < Math.min(64, results.size()); i++) {
						Channel c = results.get(i);
						ArrayList<VSource> getvSources = c.getvSources();
						if (getvSources != null) {
							// An empty source list makes get(0) throw, and the catch below then
							// returns only the URLs gathered before that channel.
							VSource vSource = getvSources.get(0);
							if (vSource != null) {
								String urlString = vSource.getSource();
								urlDatas.add(urlString);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return urlDatas;
		}
	}

	/**
	 * 按顺序取出可显示的频道，遇到在线人数少于50的频道即停止。
	 * 
	 * @param results 已排序的频道列表
	 * @return 筛选后的频道列表
	 */
	@SuppressWarnings("unused")
	private LinkedList<Channel> limitChannelList(LinkedList<Channel> results) {
		LinkedList<Channel> limitedChannels = new LinkedList<Channel>();

		Iterator<Channel> iterator = results.iterator();

		try {
			while (iterator.hasNext()) {
				Channel channel = iterator.next();

				// 一旦找到少于50人的，就停止轮训。返回结果
				if (Integer.valueOf(channel.getOnline()) < 50) {
					return limitedChannels;

				}

				if (channel != null && (channel.getForbidType() & 1) > 0) {
					limitedChannels.add(channel);
				}

			}

		} catch (Exception e) {
		}

		return limitedChannels;
	}

	/**
	 * Collects enabled channels whose primary or secondary type equals type, optionally sorts them
	 * by online count, and caches them under type.
	 */
	private LinkedList<Channel> parseChannelsByType(int type,boolean isSort) {
		synchronized (allChannels) {
			LinkedList<Channel> results = new LinkedList<Channel>();

			for (Channel channel : allChannels.values().toArray(new Channel[0])) {
				if (channel != null && (channel.getForbidType() & 1) > 0) {
					if (channel.getType() == type) {
						results.add(channel);
					} else if (channel.getSecType() == type) {
						results.add(channel);
					}
				}
			}

			//排序
			if (isSort) {
				Collections.sort(results, mOnlineComparator);
			}

			// The cached list keeps the order of this build; updateChannels rebuilds it with
			// isSort false, so a sorted list becomes unsorted after a catalogue update.
			channelsCache.put(type, results);

			return results;
		}
	}

	/**
	 * Returns the cached all-channels list, or builds it on first use.
	 */
	private LinkedList<? extends Channel> getAllChannels() {
		if (channelsCache.containsKey(KEY_ALL)) {
			return channelsCache.get(KEY_ALL);
		} else {
			parseAllChannels();
		}

		return channelsCache.get(KEY_ALL);
	}

	/**
	 * Lists enabled channels in allChannels order, which is the mNavTypeComparator order from
	 * updateDaquanChannels.
	 */
	private LinkedList<? extends Channel> parseAllChannels() {
		synchronized (allChannels) {
			LinkedList<Channel> results = new LinkedList<Channel>();

			Channel val;

			Iterator<Map.Entry<String, Channel>> iter = allChannels.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Channel> entry = iter.next();

				val = entry.getValue();

				if (val != null && (val.getForbidType() & 1) > 0) {
					results.add(entry.getValue());
				}
			}

			channelsCache.put(KEY_ALL, results);

			return results;
		}
	}

	public LinkedList<? extends Channel> getChannelsByType(int type) {
		return getChannelsByType(type, false);
	}

	/**
	 * Sends the special keys to their own builders and caches; isSort has effect only when a type
	 * list is built for the first time.
	 */
	public LinkedList<? extends Channel> getChannelsByType(int type, boolean isSort) {
		if (type == KEY_SUBSCRIBER) {
			return getSubscriberData();
		}

		if (type == KEY_HISTORY) {
			return getHistoryRecords();
		}

		if (type == KEY_ALL) {
			return getAllChannels();
		}

		if (type == KEY_RATTING) {
			return getChannelsByRating();
		}

		return channelsCache.containsKey(type) ? channelsCache.get(type) : parseChannelsByType(type, isSort);
	}

	private LinkedList<? extends Channel> getChannelsByRating() {
		return channelsCache.containsKey(KEY_RATTING) ? channelsCache.get(KEY_RATTING) : parseChannelsByRating();
	}

	/**
	 * 对传入的频道信息进行解析，以(增加或更新)频道信息
	 * 
	 * @param channels
	 *            待解析的频道列表
	 * @return 解析后的频道列表
	 */
	public List<? extends Channel> parseChannels(final List<? extends Channel> channels) {
		// Copies catalogue data into each given channel that has a matching id and returns the
		// same list. The lock is on the argument list, not on allChannels, and nothing is done
		// while the catalogue is empty.
		synchronized (channels) {
			if (!allChannels.isEmpty()) {
				Channel c;
				for (Channel channel : channels) {
					c = allChannels.get(channel.getChannelID());
					if (c != null) {
						channel.fillWithChannel(c);
					}
				}
			}

			return channels;
		}
	}

	/**
	 * Plain lookup by channel id without taking the allChannels lock; it returns null for unknown
	 * ids.
	 */
	public Channel getChannelInfo(String cid) {
		return allChannels.get(cid);
	}

	/*************************** 节目单 **********************************/

	public LinkedList<ChannelProgram> getProgramList(String cid) {
		// Returns the cached guide for cid and re-inserts it so it becomes the most recently used
		// entry; a cache miss returns a new empty list that is not cached.
		LinkedList<ChannelProgram> state;

		if (programCache.containsKey(cid)) {
			state = programCache.remove(cid);
			cacheProgramList(cid, state);
		} else {
			state = new LinkedList<ChannelProgram>();
		}

		return state;
	}

	/**
	 * Keeps programCache as a small LRU of at most 10 entries. Re-caching an existing cid moves it
	 * to the end, and a new cid arriving when 10 entries exist evicts the first, oldest entry.
	 * Empty or null lists and empty cids are ignored.
	 */
	public void cacheProgramList(String cid, LinkedList<ChannelProgram> programList) {
		if (!StringUtils.isEmpty(cid))
			if (null != programList && !programList.isEmpty()) {
				if (programCache.containsKey(cid)) {
					programCache.remove(cid);
				} else if (programCache.size() >= 10) {
					Iterator<Map.Entry<String, LinkedList<ChannelProgram>>> iter = programCache.entrySet().iterator();
					while (iter.hasNext()) {
						iter.next();
						iter.remove();
						break;
					}
				}
				programCache.put(cid, programList);
			}
	}

	/**
	 * Parses a guide string and caches it only when parsing succeeds; the parsed list is returned
	 * either way.
	 */
	public LinkedList<ChannelProgram> cachePrograms(String cid, String pInfo) {
		LinkedList<ChannelProgram> tmp = new LinkedList<ChannelProgram>();

		if (ChannelParser.parseProgramResult(pInfo, tmp)) {
			cacheProgramList(cid, tmp);
		}

		return tmp;
	}

	/*************************** Classify Data **********************************/

	public boolean updateClassifyData(JSONArray array) {
		// Replaces the classify map only when ChannelParser fills a new one successfully, so a
		// failed parse keeps the previous data; a null array returns false.
		boolean result = false;

		if (null != array) {
			synchronized (classifyMap) {
				LinkedHashMap<ClassifyObject, List<ClassifyObject>> tmp = new LinkedHashMap<ClassifyObject, List<ClassifyObject>>();

				if (ChannelParser.gainSubCategory(array, tmp)) {
					// The field now points to a new map while the old one's lock is held, so two
					// threads may end up holding locks on different objects.
					classifyMap = tmp;

					result = true;
				}
			}
		}

		return result;
	}

	public boolean isClassifyEmpty() {
		return classifyMap.isEmpty();
	}

	/**
	 * Looks up the channel's primary type among the top-level classify entries only; an unknown
	 * channel or type returns null.
	 */
	public String getTypeStringByChannelId(String cid) {
		String typeString = null;

		Channel temChannel = getChannelInfo(cid);
		if (temChannel != null) {
			int nTypeId = temChannel.getType();
			Set<ClassifyObject> typeSet = classifyMap.keySet();
			Iterator<ClassifyObject> itor = typeSet.iterator();
			while (itor.hasNext()) {
				ClassifyObject temClassifyObject = itor.next();
				if (temClassifyObject.getId() == nTypeId) {
					typeString = temClassifyObject.getName();
					break;
				}
			}
		}
		return typeString;

	}

	/**
	 * Returns a new list of the top-level classify entries in stored order.
	 */
	public List<ClassifyObject> getTypeList() {
		synchronized (classifyMap) {
			List<ClassifyObject> result = new LinkedList<ClassifyObject>();

			Iterator<ClassifyObject> entryIter = classifyMap.keySet().iterator();
			ClassifyObject classifyType;
			while (entryIter.hasNext()) {
				classifyType = entryIter.next();

				result.add(classifyType);
			}

			return result;
		}
	}

	/**
	 * Flattens top-level entries and their sub-entries into one SparseArray keyed by id.
	 */
	public SparseArray<ClassifyObject> getAllTypeList() {
		synchronized (classifyMap) {
			SparseArray<ClassifyObject> result = new SparseArray<ClassifyObject>();

			Iterator<Map.Entry<ClassifyObject, List<ClassifyObject>>> entryIter = classifyMap.entrySet().iterator();
			Map.Entry<ClassifyObject, List<ClassifyObject>> entry;
			ClassifyObject classifyType;
			List<ClassifyObject> subList;
			while (entryIter.hasNext()) {
				entry = entryIter.next();

				classifyType = entry.getKey();
				result.put(classifyType.getId(), classifyType);

				subList = entry.getValue();

				Iterator<ClassifyObject> iter = subList.iterator();
				while (iter.hasNext()) {
					classifyType = iter.next();
					// A sub-entry that has the same id as an earlier entry replaces it in the
					// array.
					result.put(classifyType.getId(), classifyType);
				}

			}

			return result;
		}
	}

	/*************************** 搜索 **********************************/

	public LinkedList<Channel> ScreenChannel(List<Channel> list) {
		// Swaps each given channel for the catalogue's own object with the same id and drops
		// unknown or disabled channels, keeping the input order.
		LinkedList<Channel> result = new LinkedList<Channel>();

		if (null != list && !list.isEmpty()) {
			synchronized (allChannels) {
				Channel channel;
				for (Channel val : list) {
					channel = allChannels.get(val.getChannelID());

					if (channel != null && (channel.getForbidType() & 1) > 0) {
						result.add(channel);
					}
				}
			}
		}

		return result;
	}

	/**
	 * Case-insensitive search of program and channel names in the rating list; a channel matching
	 * any space-separated word is added once. Example: "cctv news" gives the words CCTV and NEWS.
	 */
	public LinkedList<Channel> searchLocal(String cmd) {
		LinkedList<Channel> result = new LinkedList<Channel>();

		if (!StringUtils.isEmpty(cmd)) {
			String upperCmd = cmd.toUpperCase();

			// Consecutive spaces give an empty word, and contains of an empty string is always
			// true, so such a query matches every channel.
			String[] cmds = upperCmd.split(" ");

			String channelName;
			String program;
			for (String str : cmds) {
				for (Channel channel : getChannelsByRating()) {
					if (!result.contains(channel)) {
						program = channel.getProgram().toUpperCase();
						channelName = channel.getChannelName().toUpperCase();
						if ((program.contains(str) || channelName.contains(str)) && channel != null
								&& (channel.getForbidType() & 1) > 0) {
							result.add(channel);
						}
					}

				}
			}
		}

		return result;
	}

	/**
	 * An empty key returns the live searchRecord list itself. Otherwise the result lists past
	 * searches containing any word, then names that start with a word, then names that only
	 * contain one.
	 */
	public LinkedList<String> getSearchTip(String searchKey) {
		LinkedList<String> tip;

		if (StringUtils.isEmpty(searchKey)) {
			// Callers get the internal list, so changing it changes the stored history.
			tip = searchRecord;
		} else {
			String upperCmd = searchKey.toUpperCase();

			tip = new LinkedList<String>();

			String[] cmds = upperCmd.split(" ");

			// 搜索过的内容
			for (String record : searchRecord) {
				for (String str : cmds) {

					if (record.toUpperCase().contains(str)) {
						tip.add(record);
					}

				}
			}
			List<String> tipList = new ArrayList<String>();
			for (String str : cmds) {

				String channelName;
				String program;

				for (Channel channel : getChannelsByRating()) {
					program = channel.getProgram().toUpperCase();
					channelName = channel.getChannelName().toUpperCase();
					// Past searches are added once per matching word, so a record that matches two
					// words appears twice.
					if (!tip.contains(program)) {
						if (program.startsWith(str)) {
							tip.add(program);
						} else if (program.contains(str)) {
							tipList.add(program);
						}
					}
					if (!tip.contains(channelName)) {
						if (channelName.startsWith(str)) {
							tip.add(channelName);
						} else if (channelName.contains(str)) {
							tipList.add(channelName);
						}
					}
				}
			}
			// Substring-only matches are appended after all prefix matches so that prefix hits
			// come first; tipList may hold the same name more than once.
			for (String pro : tipList) {
				tip.add(pro);
			}
		}

		return tip;
	}

	/**
	 * Moves a repeated search to the front or adds a new one, keeping at most 20, and then
	 * persists the list.
	 */
	public void saveSearchRecord(String condition) {
		synchronized (searchRecord) {
			if (!StringUtils.isEmpty(condition)) {
				// Reloads stored records when the in-memory list is empty, so a save right after
				// clearing merges what is still in preferences.
				if (searchRecord.isEmpty()) {
					initSeachRecord();
				}

				// With 20 records and a new condition, the oldest (last) entry is dropped before
				// the new one is added at the front.
				if (searchRecord.contains(condition)) {
					searchRecord.remove(condition);
				} else if (searchRecord.size() >= 20) {// 只保留20条搜索历史记录
					searchRecord.removeLast();
				}

				searchRecord.addFirst(condition);

				saveSeachRecord();
			}
		}
	}

	/**
	 * Removes preference slots search_data0 up to the current in-memory count minus one.
	 */
	public void clearSearchRecord() {
		synchronized (searchRecord) {
			int size = searchRecord.size();

			searchRecord.clear();
			for (int i = 0; i < size; i++) {
				SharedPreferenceUtil.removeKey(GlobalConfig.instance().getApplicationContext(),
						"fyzb_search", "search_data" + String.valueOf(i));
			}
		}
	}

	/**
	 * Reads slots search_data0 to search_data19; passing them through a HashSet removes
	 * duplicates, and the loaded order follows the set's iteration order, not recency.
	 */
	private void initSeachRecord() {
		Set<String> records = new HashSet<String>();
		for (int i = 0; i < 20; i++) {
			String str = SharedPreferenceUtil.getString(GlobalConfig.instance().getApplicationContext(),
					"fyzb_search", "search_data" + String.valueOf(i), null);
			if (str != null) {
				records.add(str);
			}
		}

		if (records != null) {
			Iterator<String> iter = records.iterator();
			while (iter.hasNext()) {
				searchRecord.add(iter.next());
			}
		}
	}

	/**
	 * Writes each distinct record to slots search_data0, 1, 2 and so on in HashSet iteration
	 * order, so slot order does not keep the newest-first order.
	 */
	private void saveSeachRecord() {

		Set<String> tmp = new HashSet<String>();
		Iterator<String> iter = searchRecord.iterator();
		while (iter.hasNext()) {
			tmp.add(iter.next());
		}

		int index = 0;
		iter = tmp.iterator();
		while (iter.hasNext()) {
			String record = iter.next();
			SharedPreferenceUtil.saveString(GlobalConfig.instance().getApplicationContext(),
					"fyzb_search", "search_data" + String.valueOf(index), record);
			index++;
		}
	}

	/*************************** 收藏夹 **********************************/

	public boolean updateSubscriberData(String channelsData) {
		// Merges server favourites with local ones: server records are filled from the catalogue,
		// local records whose ids the server lacks are appended after them, and the merged map
		// replaces subscriberMap. A server record wins when the same id exists in both.
		boolean result = false;

		if (!StringUtils.isEmpty(channelsData)) {
			LinkedHashMap<String, SubscriberRecord> tmp = new LinkedHashMap<String, SubscriberRecord>();

			if (ChannelParser.updateSubscriberRecord(channelsData, tmp)) {
				// 将本地的内容填充到新记录中
				fillSubscriberData(tmp);

				// 再处理目前系统中存在的记录
				Iterator<String> iter = subscriberMap.keySet().iterator();
				String cid;
				while (iter.hasNext()) {
					cid = iter.next();

					// subscriberMap is read here without holding its lock.
					if (!tmp.containsKey(cid)) {
						tmp.put(cid, subscriberMap.get(cid));
					}
				}

				// The swap happens under the old map's lock, and the old map is then cleared.
				synchronized (subscriberMap) {
					LinkedHashMap<String, SubscriberRecord> tmp2 = subscriberMap;
					subscriberMap = tmp;
					tmp2.clear();
				}

				parseSubscriberData();

				result = true;
			}

		}

		return result;
	}

	/**
	 * Drops the in-memory favourites and their cached list; the stored "subscriber_data" stays.
	 */
	public void clearSubscriberData() {
		synchronized (subscriberMap) {

			channelsCache.remove(KEY_SUBSCRIBER);

			subscriberMap.clear();
		}
	}

	/**
	 * Refreshes each record from the catalogue channel with the same id; it does nothing while the
	 * catalogue is empty.
	 */
	private void fillSubscriberData(Map<String, SubscriberRecord> tmp) {
		synchronized (tmp) {
			if (!allChannels.isEmpty()) {
				Iterator<Map.Entry<String, SubscriberRecord>> iter = tmp.entrySet().iterator();
				Map.Entry<String, SubscriberRecord> entrySet = null;
				Channel channel;
				while (iter.hasNext()) {
					entrySet = iter.next();

					channel = allChannels.get(entrySet.getKey());
					if (channel != null) {
						entrySet.getValue().fillWithChannel(channel);
					}

				}
			}

		}

	}

	private LinkedList<? extends Channel> getSubscriberData() {
		return channelsCache.containsKey(KEY_SUBSCRIBER) ? channelsCache.get(KEY_SUBSCRIBER) : parseSubscriberData();
	}

	/**
	 * 收藏/取消收藏 频道节目
	 * 
	 * @param channel
	 *            收藏的频道
	 * @return true/false
	 */
	public boolean subscriberChannel(Channel channel) {
		// Toggles a favourite: adding returns true, removing or a null channel returns false.
		// Either change is persisted, and a sync task keyed by uid_cid is queued only when the
		// user is logged in.
		boolean result = false;

		if (channel != null) {
			SyncFavoriteChannelTask task = null;
			String cid = channel.getChannelID();

			SubscriberRecord val;
			synchronized (subscriberMap) {

				val = subscriberMap.get(cid);

				result = false;
				if (val == null) {

					if (channel != null) {
						val = new SubscriberRecord();
						val.fillWithChannel(channel);
						// calcIndex reads the current first record, so it runs before the new
						// record is put.
						val.setIndex(calcIndex());
						subscriberMap.put(cid, val);
						parseSubscriberData();
						saveSubscriberData();

						result = true;
						// 放入同步任务中
						task = new SyncFavoriteChannelTask(GlobalConfig.instance().getGlobalCookie().getUid() + "_"
								+ val.getChannelID(), val, false);
					}
				} else {

					val = subscriberMap.remove(cid);
					// Removal edits the cached list in place instead of rebuilding it; a missing
					// cache is left to be built later.
					LinkedList<? extends Channel> tmp = channelsCache.get(KEY_SUBSCRIBER);
					if (tmp != null) {
						tmp.remove(val);
					}
					saveSubscriberData();
					result = false;
					// 放入同步任务中
					task = new SyncFavoriteChannelTask(GlobalConfig.instance().getGlobalCookie().getUid() + "_"
							+ val.getChannelID(), val, true);
				}
				// The task's last argument is false for an add and true for a removal.
				if (GlobalConfig.instance().getUserInfo().checkLogin()) {
					// 放入同步任务中
					if (task != null) {
						FyzbTaskManager.instance().addATask(task);
					}
				}

			}

		}

		return result;
	}

	/**
	 * Derives a sort index for a new favourite from the index of the first record in
	 * subscriberMap, using indexStrings. With one character it either appends a random character
	 * ("z" to "zK") or steps back one ("z" to "y"). With more characters it appends, steps back
	 * the second-to-last character, or steps back the last one. An empty map gives "z".
	 */
	private String calcIndex() {

		String idx;

		Iterator<SubscriberRecord> iter = subscriberMap.values().iterator();
		if (iter.hasNext()) {
			idx = iter.next().getIndex();

			int dist = idx.length();
			char offset;

			String subStr;
			// A single "0" has no previous character in indexStrings, so it always gets a
			// character appended.
			if (1 == dist) {
				if (BasicToolUtil.randomEvent() || idx.equals("0")) {
					idx = idx + this.produceIndexChar();
				} else {
					offset = idx.charAt(0);
					offset = this.indexStrings.charAt(this.indexStrings.indexOf(offset) - 1);
					idx = "" + offset;
				}
			} else if (1 < dist) {

				subStr = idx.substring(0, dist - 1);
				offset = idx.charAt(dist - 1);

				char charAt;
				// Case 1 appends; case -1 steps back the second-to-last character when it is above
				// '0'. For "y5" that gives "x5". Any other value, or a '0' there, falls through to
				// the last-character rule.
				switch (BasicToolUtil.randomForward()) {
				case 1:
					return idx + this.produceIndexChar();
				case -1:
					charAt = idx.charAt(dist - 1 - 1);

					// 0x30 is the character '0', the first entry in indexStrings.
					if (0x30 < charAt) {
						if (2 == dist) {
							idx = this.indexStrings.charAt(this.indexStrings.indexOf(charAt) - 1) + idx.substring(1);
							return idx;
						} else if (2 < dist) {
							idx = idx.substring(0, dist - 1 - 1)
									+ this.indexStrings.charAt(this.indexStrings.indexOf(charAt) - 1)
									+ idx.substring(dist - 1);
							return idx;
						}
					}

					break;
				}

				// A last character of '0' cannot step back, so a character is appended; otherwise
				// "y5" becomes "y4".
				if (0x30 == offset) {
					idx = idx + this.produceIndexChar();
				} else {
					offset = this.indexStrings.charAt(this.indexStrings.indexOf(offset) - 1);
					idx = subStr + offset;
				}

			} else {
				idx = "z";
			}
		} else {
			idx = "z";
		}

		return idx;
	}

	/**
	 * Picks the indexStrings character at the position returned by BasicToolUtil.random(61), cast
	 * to int.
	 */
	private char produceIndexChar() {
		int i = (int) BasicToolUtil.random(indexStrings.length() - 1);
		return indexStrings.charAt(i);
	}

	/**
	 * Rebuilds the favourites list from enabled records sorted by index ascending, and caches it
	 * under KEY_SUBSCRIBER.
	 */
	private LinkedList<? extends Channel> parseSubscriberData() {
		synchronized (subscriberMap) {
			LinkedList<SubscriberRecord> results = new LinkedList<SubscriberRecord>();

			for (SubscriberRecord val : subscriberMap.values()) {
				if (val != null && (val.getForbidType() & 1) > 0) {
					results.add(val);
				}
			}

			Collections.sort(results, mDictionaryOrderedComparator);
			channelsCache.put(KEY_SUBSCRIBER, results);

			return results;
		}
	}

	/**
	 * Stores all favourites as one JSON array in "fyzb_subscriber", or removes the key when there
	 * are none; errors are swallowed.
	 */
	public void saveSubscriberData() {
		if (!subscriberMap.isEmpty()) {
			try {
				JSONArray array = new JSONArray();

				for (SubscriberRecord val : subscriberMap.values()) {
					array.put(val.toJsonObject());
				}
				Context context = GlobalConfig.instance().getApplicationContext();

				SharedPreferenceUtil.saveString(context, "fyzb_subscriber", "subscriber_data", array.toString());
			} catch (Exception e) {
			}
		} else {
			try {
				SharedPreferenceUtil.removeKey(GlobalConfig.instance().getApplicationContext(),
						"fyzb_subscriber", "subscriber_data");
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Empty or null ids count as not favourited.
	 */
	public boolean isChannelSubscriber(String cid) {
		return StringUtils.isEmpty(cid) ? false : subscriberMap.containsKey(cid);
	}

	/*************************** 历史记录 **********************************/

	public void clearHistoryDData() {
		// Drops the in-memory history and its cached list; the stored "history_data" stays.
		synchronized (historyRecords) {
			channelsCache.remove(KEY_HISTORY);

			historyRecords.clear();
		}
	}

	/**
	 * Merges server history with local history the same way as updateSubscriberData: server
	 * records first and filled from the catalogue, then local-only records, and the result is
	 * swapped in and the list rebuilt.
	 */
	public boolean updateHistoryData(String channelsData) {
		boolean result = false;

		if (!StringUtils.isEmpty(channelsData)) {
			LinkedHashMap<String, HistoryRecord> tmp = new LinkedHashMap<String, HistoryRecord>();

			if (ChannelParser.updateHistoryRecord(channelsData, tmp)) {
				// 将本地的内容填充到新记录中
				fillHistoryData(tmp);

				// 再处理目前系统中存在的记录
				Iterator<String> iter = historyRecords.keySet().iterator();
				String cid;
				while (iter.hasNext()) {
					cid = iter.next();

					// Local records whose ids the server also sent are replaced by the server's
					// version.
					if (!tmp.containsKey(cid)) {
						tmp.put(cid, historyRecords.get(cid));
					}
				}

				synchronized (historyRecords) {
					LinkedHashMap<String, HistoryRecord> tmp2 = historyRecords;
					historyRecords = tmp;
					tmp2.clear();
				}

				parseHistoryRecords();

				result = true;
			}

		}

		return result;
	}

	/**
	 * Removes one record, rebuilds and persists the list, and queues a deletion sync task; unlike
	 * updateHistoryRecord, no login check is made first.
	 */
	public void deleteHistoryRecord(String cid) {
		HistoryRecord val = historyRecords.get(cid);

		if (val != null) {
			{
				historyRecords.remove(cid);
				parseHistoryRecords();

				saveHistoryRecords();
				// 将本次删除同步至云端
				FyzbTaskManager.instance().addATask(new SyncHistoryRecordTask(val, true));
			}
		}
	}

	/**
	 * Records that a channel was watched at watchTime: the program name goes into the watched
	 * list, and the existing record gets the new time or a new record is created from the channel.
	 * The list is then rebuilt and persisted, and synced when the user is logged in.
	 */
	public void updateHistoryRecord(Channel channel, long watchTime) {
		if (channel != null) {
			String program = channel.getProgram();
			if (!StringUtils.isEmpty(program)) {
				saveWatchedProgramsData(program);
			}

			HistoryRecord val = historyRecords.get(channel.getChannelID());
			if (val != null) {
				val.setWatchTime(watchTime);
			} else {
				val = new HistoryRecord();
				val.fillWithChannel(channel);
				val.setWatchTime(watchTime);

				historyRecords.put(channel.getChannelID(), val);
			}

			if (val != null) {
				parseHistoryRecords();

				saveHistoryRecords();

				// 若是登录状态，则将本次结果同步至云端
				if (GlobalConfig.instance().getUserInfo().checkLogin()) {
					FyzbTaskManager.instance().addATask(new SyncHistoryRecordTask(val, false));
				}
			}
		}
	}

	private LinkedList<? extends Channel> getHistoryRecords() {
		return channelsCache.containsKey(KEY_HISTORY) ? channelsCache.get(KEY_HISTORY) : parseHistoryRecords();
	}

	/**
	 * Rebuilds the history list from enabled records, most recently watched first, and caches it
	 * under KEY_HISTORY.
	 */
	private LinkedList<? extends Channel> parseHistoryRecords() {
		synchronized (historyRecords) {
			LinkedList<HistoryRecord> results = new LinkedList<HistoryRecord>();

			for (HistoryRecord val : historyRecords.values()) {
				if (val != null && (val.getForbidType() & 1) > 0) {
					results.add(val);
				}
			}

			Collections.sort(results, mWatchTimeComparator);
			channelsCache.put(KEY_HISTORY, results);
			return results;
		}
	}

	/**
	 * Same refresh as fillSubscriberData, applied to history records.
	 */
	private void fillHistoryData(Map<String, HistoryRecord> tmp) {
		synchronized (tmp) {
			if (!allChannels.isEmpty()) {
				Iterator<Map.Entry<String, HistoryRecord>> iter = tmp.entrySet().iterator();
				Map.Entry<String, HistoryRecord> entrySet = null;
				Channel channel;
				while (iter.hasNext()) {
					entrySet = iter.next();

					channel = allChannels.get(entrySet.getKey());
					if (channel != null) {
						entrySet.getValue().fillWithChannel(channel);
					}

				}
			}
		}

	}

	/**
	 * Stores all history as one JSON array in "fyzb_history", or removes the key when empty;
	 * errors are swallowed.
	 */
	public void saveHistoryRecords() {
		if (!historyRecords.isEmpty()) {
			try {
				JSONArray array = new JSONArray();

				for (HistoryRecord val : historyRecords.values()) {
					array.put(val.toJsonObject());
				}
				SharedPreferenceUtil.saveString(GlobalConfig.instance().getApplicationContext(),
						"fyzb_history", "history_data", array.toString());
			} catch (Exception e) {
			}
		} else {
			try {
				SharedPreferenceUtil.removeKey(GlobalConfig.instance().getApplicationContext(),
						"fyzb_history", "history_data");
			} catch (Exception e) {
			}
		}
	}

	/*************************** 摇一摇 **********************************/

	private void initShakeRecords() {
		// Loads shake records from slots shake_data0 to shake_data9 in slot order.
		LinkedList<ShakeRecord> records = new LinkedList<ShakeRecord>();
		String str;
		ShakeRecord val;

		Context context = GlobalConfig.instance().getApplicationContext();
		for (int i = 0; i < 10; i++) {

			str = SharedPreferenceUtil.getString(context, "fyzb_shake", "shake_data" + String.valueOf(i), null);

			// Reading stops at the first missing slot, so records in later slots are not loaded;
			// entries that fail to parse are skipped.
			if (str == null) {
				break;
			}

			val = ShakeRecord.fromJson(str);

			if (val != null) {
				records.add(val);
			}
		}

		for (ShakeRecord va : records) {
			shakeRecords.add(va);
		}

		records.clear();
	}

	/**
	 * Null records count as not shown.
	 */
	public boolean isRecentShowed(ShakeRecord record) {

		return record == null ? false : shakeRecords.contains(record);
	}

	/**
	 * Stores new shake records in a ring of 10 preference slots whose next write position is
	 * persisted in shake_data_index; records already held are ignored.
	 */
	public void saveShakeRecord(ShakeRecord record) {
		if (record != null && !shakeRecords.contains(record)) {
			Context context = GlobalConfig.instance().getApplicationContext();

			int index = SharedPreferenceUtil.getInt(context, "fyzb_shake", "shake_data_index", 0);

			// The in-memory entry at the same position is removed and the new record appended, so
			// the list size stays at most 10 but its order no longer matches slot order.
			if (index < shakeRecords.size()) {
				shakeRecords.remove(index);
			}

			shakeRecords.add(record);

			SharedPreferenceUtil.saveString(context, "fyzb_shake", "shake_data" + String.valueOf(index),
					record.toJson());

			index++;
			// The index wraps after slot 9: writing at 9 stores 0 as the next position.
			if (index >= 10) {
				index = 0;
			}

			// 保存索引
			SharedPreferenceUtil.saveInt(context, "fyzb_shake", "shake_data_index", index);
		}
	}

	// -------------------------------------------------------------------------------------//
	// 用于提醒。
	// -------------------------------------------------------------------------------------//

	/**
	 * 单条节目提醒数据封装成JsonObject
	 * 
	 * @param channelProgram
	 * @return
	 */
	private JSONObject buildJosnObject(ChannelProgram channelProgram) {
		// Serialises one reminder; a failing put is logged and the partly filled object is still
		// returned.
		JSONObject jsonParam = new JSONObject();
		try {
			jsonParam.put("cid", channelProgram.getCid());
			// The start time is stored in seconds, so a date of 1,700,000,000,123 ms becomes
			// 1700000000.
			jsonParam.put("time", channelProgram.getDate().getTime() / 1000);
			jsonParam.put("name", channelProgram.getProgram());
			jsonParam.put("expireTime", channelProgram.getExpireTime());
			jsonParam.put("alarmCount", channelProgram.getPlaybillAlarmCount());

		} catch (Exception e) {
			LogOut.trace(e);
		}
		return jsonParam;
	}

	/**
	 * 用于点亮提醒和过期提醒的数据保存
	 * 
	 * @param list
	 * @param fileName 文件名
	 */
	private void saveRemindPrograms(List<ChannelProgram> list, String fileName) {
		// Overwrites the "programs" key of the given preference file with {"programs": [...]},
		// holding every program in the list in list order.
		JSONObject jsonParams = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		// 每一个节目的esg数据对应一个JSON对象。
		Iterator<ChannelProgram> iterator = list.iterator();
		while (iterator.hasNext()) {
			jsonArray.put(buildJosnObject(iterator.next()));
		}
		try {
			jsonParams.put("programs", jsonArray);
		} catch (Exception e) {
			LogOut.trace(e);
		}
		// 保存数据
		SharedPreferenceUtil.saveString(GlobalConfig.instance().getApplicationContext(), fileName, "programs",
				jsonParams.toString());

	}

	/**
	 * 移除等待提醒节目
	 * 
	 * @param channelProgram 移除的等待提醒节目
	 */
	public synchronized void removeWaitingProgram(ChannelProgram channelProgram) {
		// 移除
		if (waitingProgram.contains(channelProgram)) {
			// Synchronised on the ChannelHelper instance like the other reminder mutators; a
			// program not in the list changes nothing.
			waitingProgram.remove(channelProgram);
			// 将数据准换成LinkedList
			parseWaitingPrograms();
			// 保存到本地
			saveRemindPrograms(waitingProgram, "remind_playbill");
		}
	}

	/**
	 * 添加等待提醒节目
	 * 
	 * @param channelProgram 添加的等待提醒节目
	 */
	public synchronized void addWaitingProgram(ChannelProgram channelProgram) {
		// Adds a program only when equals finds no match, then keeps the list in date order,
		// refreshes its cached copy and persists it.
		if (!waitingProgram.contains(channelProgram)) {
			waitingProgram.add(channelProgram);
			Collections.sort(waitingProgram, mTimeOrderedComparator);
			// 将数据准换成LinkedList
			parseWaitingPrograms();
			// 保存到本地
			saveRemindPrograms(waitingProgram, "remind_playbill");
		}
	}

	/**
	 * 添加过期提醒
	 * 
	 * @param channelProgram 添加的过期提醒节目
	 */
	public synchronized void addExpireProgram(ChannelProgram channelProgram) {
		// Same steps as addWaitingProgram, applied to the expired list and the "expire_data" file.
		if (!expireProgram.contains(channelProgram)) {
			expireProgram.add(channelProgram);
			Collections.sort(expireProgram, mTimeOrderedComparator);
			// 缓存。
			parseExpirePrograms();
			// 保存到本地
			saveRemindPrograms(expireProgram, "expire_data");
		}
	}

	/**
	 * 移除过期提醒
	 * 
	 * @param channelProgram 移除的过期提醒节目
	 */
	public synchronized void removeExpireProgram(ChannelProgram channelProgram) {
		// 移除
		if (expireProgram.contains(channelProgram)) {
			expireProgram.remove(channelProgram);
			// 将数据准换成LinkedList
			parseExpirePrograms();
			// 保存到本地
			saveRemindPrograms(expireProgram, "expire_data");
		}
	}

	/**
	 * 将等待点亮提醒的list，加入缓存单里。
	 */
	private void parseWaitingPrograms() {
		// Puts a copy of the waiting list into programCache so callers never hold the live list;
		// this may evict the oldest guide entry.
		LinkedList<ChannelProgram> list = new LinkedList<ChannelProgram>();
		for (ChannelProgram channelProgram : waitingProgram) {
			list.add(channelProgram);
		}
		programCache.put(KEY_PROGRAM_WAIT_LIST, list);

	}

	/**
	 * 将过期提醒的list，加入缓存单里。
	 */
	private void parseExpirePrograms() {
		LinkedList<ChannelProgram> list = new LinkedList<ChannelProgram>();
		for (ChannelProgram channelProgram : expireProgram) {
			list.add(channelProgram);
		}
		programCache.put(KEY_PROGRAM_EXPIRE_LIST, list);
	}

	/**
	 * 从缓存单里获取，提醒节目
	 * @param programKind 过期节目，还是点亮提醒节目
	 * @return
	 */
	public List<ChannelProgram> getRemindPrograms(String programKind) {
		// Re-reads the stored reminder data into the lists on every call, then returns the cached
		// copy for the kind, rebuilding it if it was evicted. An unknown kind returns null.
		initRemindData();
		List<ChannelProgram> list = null;

		if (KEY_PROGRAM_WAIT_LIST.equals(programKind)) {
			if (!programCache.containsKey(programKind)) {
				parseWaitingPrograms();
			}
			list = programCache.get(programKind);
		} else if (KEY_PROGRAM_EXPIRE_LIST.equals(programKind)) {
			if (!programCache.containsKey(programKind)) {
				parseExpirePrograms();
			}
			list = programCache.get(programKind);
		}

		return list;
	}

	/**
	 * 用于提醒点亮、提醒过期数据的初始化工作。
	 */
	private void initRemindData() {
		// Parses the stored waiting and expired reminders from their two preference files into the
		// in-memory lists and refreshes their cached copies.
		String customProgramsJsonStr = SharedPreferenceUtil.getString(GlobalConfig.instance().getApplicationContext(),
				"remind_playbill", "programs", "");
		if (customProgramsJsonStr != null && customProgramsJsonStr != "") {
			ChannelParser.parseProgramResult(customProgramsJsonStr, waitingProgram);
			parseWaitingPrograms();
		}
		String expireCustomsJsonStr = SharedPreferenceUtil.getString(GlobalConfig.instance().getApplicationContext(),
				"expire_data", "programs", "");
		if (expireCustomsJsonStr != null && expireCustomsJsonStr != "") {
			ChannelParser.parseProgramResult(expireCustomsJsonStr, expireProgram);
			parseExpirePrograms();
		}

	}

	/**
	 * 保存看过的节目的数据
	 * @param programName 节目名称。
	 */
	public void saveWatchedProgramsData(String programName) {

		// Keeps up to 5 distinct program names, oldest first; duplicates and empty names are
		// ignored. A sixth name drops the first one, so [a,b,c,d,e] plus f becomes [b,c,d,e,f].
		List<String> watchedProgramsList = getWatchedProgramsData();
		if (watchedProgramsList.contains(programName)) {// 已存在的节目名，不存

		} else if (StringUtils.isEmpty(programName)) {
		} else {
			JSONObject watchedProgramsData = new JSONObject();
			JSONArray watchedPrograms = new JSONArray();
			if (watchedProgramsList.size() < 5) {// 存数不够
				for (int i = 0; i < watchedProgramsList.size(); i++) {
					watchedPrograms.put(watchedProgramsList.get(i));
				}
				watchedPrograms.put(programName);
			} else {
				// Starting at index 1 skips the oldest name when the list is already full.
				for (int i = 1; i < watchedProgramsList.size(); i++) {
					watchedPrograms.put(watchedProgramsList.get(i));
				}
				watchedPrograms.put(programName);
			}

			try {
				watchedProgramsData.put("wathcedPrograms", watchedPrograms);
			} catch (Exception e) {
			}
			SharedPreferenceUtil.saveString(GlobalConfig.instance().getApplicationContext(),
					"fyzb_watched_programs", "watched_programs_data", watchedProgramsData.toString());
		}

	}

	/**
	 * 读取看过的节目的名称
	 * 
	 * @return 看过的节目名称列表
	 */
	public List<String> getWatchedProgramsData() {
		// Missing or invalid stored data gives an empty list: both the JSON parse error and a null
		// array are caught. The key spelling must match the one used by saveWatchedProgramsData.
		String jsonStr = SharedPreferenceUtil.getString(GlobalConfig.instance().getApplicationContext(),
				"fyzb_watched_programs", "watched_programs_data", "");
		List<String> watchedPrograms = new ArrayList<String>();
		try {
			JSONObject jsObject = new JSONObject(jsonStr);
			JSONArray jsArr = jsObject.optJSONArray("wathcedPrograms");
			for (int i = 0; i < jsArr.length(); i++) {
				watchedPrograms.add(jsArr.getString(i));
			}

		} catch (Exception e) {
		}
		return watchedPrograms;
	}

	/**
	 * Edits proList in place: entries whose channel is in the catalogue and enabled get its image
	 * URL and the normal flag, and all other entries are flagged not normal, cleared and removed,
	 * so the returned list holds only normal entries.
	 */
	public ArrayList<ChannelProgramUpgrade> channelProgramUpgradeCompletion(
			ArrayList<ChannelProgramUpgrade> proList) {
		Iterator<ChannelProgramUpgrade> iterator = proList.iterator();
		while (iterator != null && iterator.hasNext()) {
			ChannelProgramUpgrade channelProgramUpgrade = iterator.next();
			if (allChannels.containsKey(channelProgramUpgrade.getCid()) // 移除不正常的。
					&& (allChannels.get(channelProgramUpgrade.getCid()).getForbidType() & 1) != 0) {
				Channel channel = allChannels.get(channelProgramUpgrade.getCid());
				channelProgramUpgrade.setThumbUrl(channel.getImgUrl());
				channelProgramUpgrade.setNormalProgram(true);
			} else {
				channelProgramUpgrade.setThumbUrl("");
				channelProgramUpgrade.setNormalProgram(false);
				iterator.remove();
			}
		}

		return proList;
	}

	/**
	 * 解析获取大全频道时的分类信息。
	 * 
	 * @param wholeJsonArray
	 * @return
	 */
	public boolean updateCategory(JSONArray wholeJsonArray) {
		// Delegates to the category manager, which re-buckets channels on success.
		return getCategoryManager().updateCategory(wholeJsonArray);
	}

	/**
	 * 对外返回频道分类管理器。
	 * @return
	 */
	public static ChannelCategoryManager getCategoryManager() {
		// Static access to the singleton's manager.
		return instance().mChannelCategoryManager;
	}

	/**
	 * Inner class that buckets catalogue channels into primary categories. It takes
	 * SyncCategoryMap before allChannels, so any new code that takes both locks should keep that
	 * order. SyncCategorizedChannelMap guards only the result map.
	 */
	public class ChannelCategoryManager {
		public static final String ID_OLD_CATEGORY = "-1";
		public static final String ID_NONE_CATEGORY = "0";
		private Object SyncCategoryMap = new Object();
		private Object SyncCategorizedChannelMap = new Object();

		// 一级对象分类
		private LinkedHashMap<String, PrimaryCategory> primaryCategoryMap = null;
		// 二级网站的分类
		private LinkedHashMap<String, SecondaryCategory> secondCategoriyMap = null;
		/**
		 * Result map from primary category id to its channels; it is null until the first
		 * successful bucketing.
		 */
		private LinkedHashMap<String, LinkedList<Channel>> categorizedChannelMap;

		private ChannelCategoryManager() {
		}

		/**
		 * 按照直播状态和在线人数排序。良好状态的频道排在前面，人数多排在前面。
		 */
		private Comparator<Channel> playableComparator = new Comparator<Channel>() {

			@Override
			public int compare(Channel lhs, Channel rhs) {
				// Orders channels with "good" status by online count descending and treats any
				// other status as -1. Example: good 120 against good 80 gives 80 - 120, so 120
				// comes first. A non-numeric count makes the pair compare equal.
				int result = 0;
				// 非良好状态的频道按-1人计算。
				// 逆序，即人数多的排在前面。
				try {
					int lOnlineCount = StringUtils.isEquals("good", lhs.getStatus()) ? (Integer.valueOf(lhs.getOnline()))
							: -1;
					int rOnlineCount = StringUtils.isEquals("good", rhs.getStatus()) ? (Integer.valueOf(rhs.getOnline()))
							: -1;
					result = rOnlineCount - lOnlineCount;
				} catch (Exception e) {

				}

				return result;
			}
		};

		/**
		 * 解析分类列表，并重新归类频道。
		 * 
		 * @param typesJsonArray
		 * @return
		 */
		private boolean updateCategory(JSONArray typesJsonArray) {
			// Builds the primary map and a flat secondary map from the JSON. Any exception,
			// including a null array, returns false and keeps the old maps. On success the maps
			// are swapped in and the channels re-bucketed.
			boolean isSucceed = false;
			LinkedHashMap<String, PrimaryCategory> tempPrimaryCategories;
			LinkedHashMap<String, SecondaryCategory> tempSecondCategories;
			try {
				int len = typesJsonArray.length();
				tempPrimaryCategories = new LinkedHashMap<String, PrimaryCategory>();
				tempSecondCategories = new LinkedHashMap<String, SecondaryCategory>();
				for (int i = 0; i < len; i++) {
					JSONObject tempJsonObject = typesJsonArray.getJSONObject(i);
					PrimaryCategory tempPrimaryCategory = PrimaryCategory.fromJson(tempJsonObject);

					if (tempPrimaryCategory != null) {
						tempPrimaryCategories.put(tempPrimaryCategory.getId(), tempPrimaryCategory);
						if (tempPrimaryCategory.hasSecondaryCategories()) {
							LinkedList<SecondaryCategory> secondaryCategories = tempPrimaryCategory
									.getSecondaryCategories();
							for (SecondaryCategory secondaryCategory : secondaryCategories) {
								// A secondary id used under two primaries keeps the later
								// primary's object in the flat map.
								tempSecondCategories.put(secondaryCategory.getId(), secondaryCategory);
							}
						}
					}
				}
			} catch (Exception e) {
				return isSucceed;
			}

			// 赋值的动作放到同步区。
			synchronized (SyncCategoryMap) {
				primaryCategoryMap = tempPrimaryCategories;
				secondCategoriyMap = tempSecondCategories;
			}
			updateAllChannels();

			isSucceed = true;
			return isSucceed;

		}

		/**
		 * 每当收到新频道列表或者频道分类对象的更新，就按照规则，对频道进行重新归类。
		 */
		private void updateAllChannels() {
			// Re-buckets enabled catalogue channels; it returns early when no categories are
			// loaded yet or the catalogue is empty.
			LinkedHashMap<String, LinkedList<Channel>> PIdchannelMap = null;
			synchronized (SyncCategoryMap) {

				if (primaryCategoryMap == null) {
					return;
				}

				synchronized (allChannels) {
					if (allChannels.isEmpty()) {
						return;
					}

					// 临时数据存储，以二级包括一级的id为key, Channel列表为value的临时表。
					LinkedHashMap<String, LinkedList<Channel>> fakeIdchannelMap = new LinkedHashMap<String, LinkedList<Channel>>();
					Iterator<PrimaryCategory> iterator = primaryCategoryMap.values().iterator();
					// 有二级分类的一级分类按二级分类建表，否则按一级分类建表。
					while (iterator.hasNext()) {
						PrimaryCategory primaryCategory = iterator.next();
						if (primaryCategory.hasSecondaryCategories()) {
							LinkedList<SecondaryCategory> secondaryCategories = primaryCategory
									.getSecondaryCategories();
							for (SecondaryCategory secondaryCategory : secondaryCategories) {
								// A primary with secondary categories gets one bucket per
								// secondary id; a primary without them gets a single bucket under
								// its own id.
								fakeIdchannelMap.put(secondaryCategory.getId(), new LinkedList<Channel>());
							}

						} else {
							fakeIdchannelMap.put(primaryCategory.getId(), new LinkedList<Channel>());
						}
					}
					// 如果该分类表还在，就作为为分类归属的waste仓。
					LinkedList<Channel> noneCategory = fakeIdchannelMap.get(ID_NONE_CATEGORY);

					// 1、首先将没有分类信息的频道，放到废仓里。
					// 2、将频道添加到对应的带有2级分类的列表。
					// 3、如果没有对应的2级分类，那么放到未分类里。
					Iterator<Channel> iter = allChannels.values().iterator();
					while (iter.hasNext()) {
						Channel tempChannel = iter.next();
						// A channel goes into every bucket that matches one of its fake ids. If
						// none match, or it has no category info, it goes into the bucket with id
						// "0", and only when such a bucket exists.
						if ((tempChannel.getForbidType() & 1) != 0) {
							if (tempChannel.hasCategoryInfos()) {
								LinkedList<String> categoryInfos = tempChannel.getCategoryInfo().getFakeIds();
								boolean isFilted = false;
								for (String fakeId : categoryInfos) {
									LinkedList<Channel> listToAddChannel = fakeIdchannelMap.get(fakeId);
									if (listToAddChannel != null) {
										isFilted = true;
										listToAddChannel.add(tempChannel);
									}

								}
								if (!isFilted) {
									if (noneCategory != null) {
										noneCategory.add(tempChannel);
									}
								}
							} else {
								if (noneCategory != null) {
									noneCategory.add(tempChannel);
								}
							}
						}
					}
					if (noneCategory != null) {
						// Only the uncategorised bucket is sorted, with playableComparator; the
						// other buckets keep catalogue order.
						Collections.sort(noneCategory, playableComparator);
					}

					// 「从fakeIdchannelMap中的频道，按照以一级分类为key，放入PIdchannelMap」
					PIdchannelMap = new LinkedHashMap<String, LinkedList<Channel>>();

					Iterator<PrimaryCategory> iterator2 = primaryCategoryMap.values().iterator();
					while (iterator2.hasNext()) {
						PrimaryCategory primaryCategory = iterator2.next();

						if (primaryCategory.hasSecondaryCategories()) {
							// 合并各二级分类的频道
							LinkedList<Channel> finalChannels = null;
							LinkedList<SecondaryCategory> secondaryCategories = primaryCategory
									.getSecondaryCategories();
							for (SecondaryCategory secondaryCategory : secondaryCategories) {
								LinkedList<Channel> channels = fakeIdchannelMap.get(secondaryCategory.getId());
								if (channels != null && !channels.isEmpty()) {
									if (finalChannels == null) {
										// The first non-empty secondary bucket becomes the merged
										// list and the others are appended to it. Example: P with
										// S1 holding [a] and S2 holding [b] gives P to [a, b].
										finalChannels = channels;
									} else {
										finalChannels.addAll(channels);
									}
								}
							}
							if (finalChannels != null && !finalChannels.isEmpty()) {
								PIdchannelMap.put(primaryCategory.getId(), finalChannels);
							}

						} else {
							LinkedList<Channel> tempChannels = fakeIdchannelMap.get(primaryCategory.getId());
							if (tempChannels != null && !tempChannels.isEmpty()) {
								PIdchannelMap.put(primaryCategory.getId(), tempChannels);
							}
						}
					}

				}

			}
			// The result map is published under its own lock after the category and catalogue
			// locks are released; early returns leave the previous result in place.
			if (PIdchannelMap != null) {
				// 在分类锁之外进行赋值动作。
				synchronized (SyncCategorizedChannelMap) {
					categorizedChannelMap = PIdchannelMap;
				}
			}

		}

		/**
		 * Returns a new list of the primary categories, or null before the first successful
		 * update.
		 */
		public ArrayList<PrimaryCategory> getPrimaryCategory() {
			synchronized (SyncCategoryMap) {
				return primaryCategoryMap == null ? null : new ArrayList<PrimaryCategory>(primaryCategoryMap.values());
			}
		}

		public SecondaryCategory getSecondCategoryBySecondeId(String secondId) {
			if (StringUtils.isEmpty(secondId)) {
				return null;
			}
			synchronized (SyncCategoryMap) {
				// Secondary lookup goes through the flat map, so it does not check which primary
				// the id belongs to.
				return secondCategoriyMap == null ? null : secondCategoriyMap.get(secondId);
			}
		}

		public PrimaryCategory getPrimaryCategoryBytPrimaryId(String primaryId) {
			if (StringUtils.isEmpty(primaryId)) {
				return null;
			}
			synchronized (SyncCategoryMap) {
				if (primaryCategoryMap != null) {
					return primaryCategoryMap.get(primaryId);
				}
			}
			return null;
		}

		/**
		 * 参考该一级分类中的二级分类列表。寻找从上一级包传过来的二级分类的来源id是否存在该一级中。 如果该分类信息对该二级是缺失的，则返回空值。
		 * 
		 * @param iPrimaryId 一级分类的id
		 * @param iCategoryInfo 期望考证的二级分类属性
		 * @return 期望分类对象存在该一级分类中的二级分类id
		 */
		public String getSecondIdByPrimaryId(String iPrimaryId, ChannelCategoryInfo iCategoryInfo) {
			// Returns the first of the channel's fake ids that is a secondary category of the
			// given primary, or null when the inputs are empty or nothing matches.
			if (StringUtils.isEmpty(iPrimaryId) || (iCategoryInfo == null) || iCategoryInfo.isEmpty()) {
				return null;
			}
			synchronized (SyncCategoryMap) {
				if (primaryCategoryMap != null) {
					PrimaryCategory primaryCategory = primaryCategoryMap.get(iPrimaryId);
					if (primaryCategory == null) {
						return null;
					}
					LinkedList<String> fakeIds = iCategoryInfo.getFakeIds();

					for (String categoryInfo : fakeIds) {
						if (primaryCategory.containsSecondaryCategoryId(categoryInfo)) {
							return categoryInfo;
						}
					}
				}
			}
			return null;
		}

		/**
		 * 
		 * 根据给出的一级分类Id，获取其对应的频道列表。
		 * 
		 * @param iPrimaryId 一级分类的Id
		 * @return 该分类下的频道列表
		 */
		public LinkedList<Channel> getChannelsByPrimaryId(String iPrimaryId) {
			if (StringUtils.isEmpty(iPrimaryId)) {
				return null;
			}
			synchronized (SyncCategorizedChannelMap) {
				if (categorizedChannelMap != null) {
					// Returns the stored list itself, not a copy, or null for ids without
					// channels.
					return categorizedChannelMap.get(iPrimaryId);
				}
			}
			return null;
		}
	}
}
