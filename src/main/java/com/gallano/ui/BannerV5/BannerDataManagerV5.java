/*
 * Parses a JSON array of banner entries into per-category lists of clickable banner items and
 * serves them by category from a singleton. parseBanner builds a new map without holding the lock,
 * then swaps it in under mItemsLock. getItemsByTypeString therefore sees either the old map or the
 * new one as a whole. When the promotion switch and banner setting are on, an ad item is placed
 * first in the "推荐" list. If the whole string fails to parse, the previous map stays in place.
 */
package com.gallano.ui.BannerV5;

import com.gallano.channel.ChannelHelper;
import com.gallano.coolapp.CoolApp;
import com.gallano.ui.BannerV5.BannerItem.BannerItemInterfaceV5;
import com.gallano.ui.BannerV5.BannerItem.BannerOpenPlayWebPageItemV5;
import com.gallano.ui.BannerV5.BannerItem.BannerPlayItemV5;
import com.gallano.ui.BannerV5.BannerItem.BannerRemindItemV5;
import com.gallano.ui.BannerV5.BannerItem.BannerZhangYuAdItemV5;
import com.gallano.util.StringUtils;
import com.gallano.zytv.ZYTVHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerDataManagerV5 {
	private static final BannerDataManagerV5 helper = new BannerDataManagerV5();
	/**
	 * Maps each category name to its banner items. parseBanner replaces the map as a whole, and
	 * this class never edits it in place.
	 */
	HashMap<String, ArrayList<BannerItemInterfaceV5>> mIitems;
	private final Object mItemsLock = new Object();
	private BannerDataManagerV5() {
		mIitems = new HashMap<String, ArrayList<BannerItemInterfaceV5>>();
	}
	public static BannerDataManagerV5 instance() {
		return helper;
	}
	
	
	/**
	 * Returns the stored list itself, not a copy. Returns null when no item of that category
	 * survived the last successful parse.
	 */
	public ArrayList<BannerItemInterfaceV5> getItemsByTypeString(String type) {
		synchronized (mItemsLock) {
			return mIitems.get(type);
		}
	}
	
	/**
	 * Returns false only for empty input or for text that is not a JSON array. Entries that are
	 * skipped still leave the result true.
	 */
	public boolean parseBanner(String jsonSting) {
		if (StringUtils.isEmpty(jsonSting)) {
			return false;
		}
		
		JSONArray wholeJsonArray;
		try {
			wholeJsonArray = new JSONArray(jsonSting);
		} catch (JSONException e) {
			return false;
		}

		
		HashMap<String, ArrayList<BannerItemInterfaceV5>> resultItems = new HashMap<String, ArrayList<BannerItemInterfaceV5>>();
		// Runs before the loop, so the ad item comes before every JSON entry in the "推荐" list.
		if (ZYTVHelper.mainPromotionSwitch && ZYTVHelper.useZhangyuBanner()) {
			CoolApp coolApp = ZYTVHelper.getZhangyuApp();
			String url = ZYTVHelper.zhangyuBannerUrl;
			if (coolApp != null && StringUtils.isNotEmpty(url)) {
				if (!resultItems.containsKey("推荐")) {
					resultItems.put("推荐", new ArrayList<BannerItemInterfaceV5>());
				}
				resultItems.get("推荐").add(new BannerZhangYuAdItemV5(url, coolApp));
			}
		}
		
		int len = wholeJsonArray.length();
		for (int i = 0; i < len; i++) {
			JSONObject currentItem;

			try {
				currentItem = wholeJsonArray.getJSONObject(i);
			} catch (JSONException e) {
				continue;
			}

			String category;
			String imgUrl;

			// An entry that lacks category or imgUrl is dropped entirely.
			try {
				category = currentItem.getString("category");
				imgUrl = currentItem.getString("imgUrl");
			} catch (JSONException e) {
				continue;
			}

			
			// Optional: when it is absent, the item is built with a null message.
			String message = null;
			try {
				message = currentItem.getString("message");
			} catch (Exception e) {
			}
			// A missing type drops the entry. A type other than activity, current or future is
			// ignored without error.
			String type;
			try {
				type = currentItem.getString("type");
			} catch (Exception e) {
				continue;
			}

			if (StringUtils.isEquals("activity", type)) {
				String webpageurl = null;
				String orientation = null;
				// activityUrl, orientation and appOut are all optional. When absent, they keep
				// these defaults: null, null and false.
				boolean appOut = false;
				JSONObject typeJsonObject;
				try {
					typeJsonObject = currentItem.getJSONObject("activity");
				} catch (Exception e ) {
					continue;
				}
				try {
					webpageurl = typeJsonObject.getString("activityUrl");
				} catch (Exception e) {
				}
				try {
					orientation = typeJsonObject.getString("orientation");
				} catch (Exception e) {
				}
				
				try {
					appOut = typeJsonObject.getBoolean("appOut");
				} catch (Exception e) {
				}
				if (!resultItems.containsKey(category)) {
					resultItems.put(category, new ArrayList<BannerItemInterfaceV5>());
				}
				
				resultItems.get(category).add(new BannerOpenPlayWebPageItemV5(message, imgUrl, webpageurl, appOut, orientation));
			} else if (StringUtils.isEquals("current", type)) {
				String cid = null;
				JSONObject typeJsonObject;
				try {
					typeJsonObject = currentItem.getJSONObject("program");
				} catch (Exception e ) {
					continue;
				}
				try {
					cid = typeJsonObject.getString("cid");
				} catch (Exception e) {
				}
				
				// Keep the item if the channel list is not loaded yet or the channel is known
				if (ChannelHelper.instance().isDaquanEmpty() || ChannelHelper.instance().getChannelInfo(cid) != null) {
					if (!resultItems.containsKey(category)) {
						resultItems.put(category, new ArrayList<BannerItemInterfaceV5>());
					}
					resultItems.get(category).add(new BannerPlayItemV5(message, imgUrl, cid));
				}
			} else if (StringUtils.isEquals("future", type)) {
				String cid = null;
				String pushtag = null;
				String titleup = null;
				JSONObject typeJsonObject;
				try {
					typeJsonObject = currentItem.getJSONObject("program");
				} catch (Exception e) {
					continue;
				}
				// The three reads share one try, so reading stops at the first missing key. With
				// no cid, pushtag and titleup also stay null. With no pushtag, titleup stays null.
				try {
					cid = typeJsonObject.getString("cid");
					pushtag = typeJsonObject.getString("pushtag");
					titleup = typeJsonObject.getString("titleup");
				} catch (Exception e) {
				}
				// Applies the same channel filter as the current branch.
				if (ChannelHelper.instance().isDaquanEmpty() || ChannelHelper.instance().getChannelInfo(cid) != null ) {
					if (!resultItems.containsKey(category)) {
						resultItems.put(category, new ArrayList<BannerItemInterfaceV5>());
					}
					resultItems.get(category).add(new BannerRemindItemV5(message, imgUrl, cid, titleup, pushtag));
				}
			}
		}
		
		// Publishes the finished map in one assignment, so readers never see a half-built result.
		synchronized (mItemsLock) {
			mIitems = resultItems;
		}
		return true;
	}
}
