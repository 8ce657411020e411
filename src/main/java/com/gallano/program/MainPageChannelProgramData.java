/*
 * Parses the main-page JSON into per-type lists of upcoming programs, live programs,
 * combined-channel groups and topics, and serves copies of them from static maps through one
 * lazily created instance. A parse runs in a fixed order: server time first, then combined
 * channels, then programs and topics. Combined channels must come first because their
 * comma-wrapped id string is used to drop matching live entries. Programs and topics are built
 * into local maps and only assigned to the static fields after everything parses, so a failed
 * parse leaves those lists unchanged. The combined maps, by contrast, are written directly as soon
 * as their own block succeeds.
 */
package com.gallano.program;

import com.gallano.God;
import com.gallano.channel.Channel;
import com.gallano.channel.ChannelHelper;
import com.gallano.postbar.datamanager.entityclass.MainPageTopicItem;
import com.gallano.util.GlobalConfig;
import com.gallano.util.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainPageChannelProgramData {
	
	/**
	 * Created on the first call to instance(); every later call returns this same object.
	 */
	private static MainPageChannelProgramData data;
	/**
	 * Keyed by program type plus the suffix "feature". The whole map is replaced by
	 * parseMainPageChannelProgramData rather than edited in place.
	 */
	private static volatile LinkedHashMap<String, ArrayList<ChannelProgramUpgrade>> programClassifyFeature =
		new LinkedHashMap<String, ArrayList<ChannelProgramUpgrade>>();
	private static volatile LinkedHashMap<String, ArrayList<ChannelProgramUpgrade>> programClassifyLive =
		new LinkedHashMap<String, ArrayList<ChannelProgramUpgrade>>();
	/**
	 * Written directly during parsing, only under the fixed key "推荐liveCombined", and never
	 * cleared.
	 */
	private static LinkedHashMap<String, ArrayList<ChannelProgramUpgrade>> programClassifyLiveCombined =
		new LinkedHashMap<String, ArrayList<ChannelProgramUpgrade>>();
	/**
	 * Holds each kept sub-channel id wrapped in commas, for example ",a,,b,". A contains(",a,")
	 * test therefore matches only the whole id "a", never a longer id such as "ab".
	 */
	private static LinkedHashMap<String,String> programClassifyInCombinedCids =
			new LinkedHashMap<String, String>();
	private static volatile LinkedHashMap<String, ArrayList<MainPageTopicItem>> topics = 
		new LinkedHashMap<String, ArrayList<MainPageTopicItem>>();
	/**
	 * Holds the "type" of each programs entry in JSON order. getProgramTypes adds "live" to the
	 * copy it returns, never to this list.
	 */
	private static volatile ArrayList<String> programsTypes = new ArrayList<String>();

	public static MainPageChannelProgramData instance() {
		if (data == null) {
			
			data = new MainPageChannelProgramData();
		}
		
		return data;
	}
	
	private MainPageChannelProgramData() {
		
	}
	
	@SuppressWarnings("unchecked")
	public ArrayList<ChannelProgramUpgrade> getProgramClassifyFeature(String type) {
		synchronized (MainPageChannelProgramData.programClassifyFeature) {
			return (programClassifyFeature.containsKey(type + "feature") ?
					
					(ArrayList<ChannelProgramUpgrade>) programClassifyFeature.get(type + "feature").clone() :
						new ArrayList<ChannelProgramUpgrade>());
		}
	}
	
	@SuppressWarnings("unchecked")
	public ArrayList<ChannelProgramUpgrade> getProgramClassifyLiveCombined(String type) {
		synchronized (MainPageChannelProgramData.programClassifyLiveCombined) {
			return (programClassifyLiveCombined.containsKey(type + "liveCombined") ?
					
					(ArrayList<ChannelProgramUpgrade>) programClassifyLiveCombined.get(type + "liveCombined").clone() :
						new ArrayList<ChannelProgramUpgrade>());
		}
	}
	
	@SuppressWarnings("unchecked")
	public ArrayList<ChannelProgramUpgrade> getProgramClassifyLive(String type) {
		synchronized (MainPageChannelProgramData.programClassifyLive) {
			return (programClassifyLive.containsKey(type + "live") ?
					
					(ArrayList<ChannelProgramUpgrade>) programClassifyLive.get(type + "live").clone() :
						new ArrayList<ChannelProgramUpgrade>());
		}
	}
	
	@SuppressWarnings("unchecked")
	public ArrayList<MainPageTopicItem> getTopicsByType(String type) {
		synchronized (MainPageChannelProgramData.topics) {
			return (topics.containsKey(type) ?
					(ArrayList<MainPageTopicItem>) topics.get(type).clone() :
						new ArrayList<MainPageTopicItem>());
		}
	}
	
	public ArrayList<String> getProgramTypes() {
		synchronized (MainPageChannelProgramData.programsTypes) {
			ArrayList<String> ret = (ArrayList<String>) programsTypes.clone(); 
			// Inserts "live" as the second entry of the copy. ["a","b"] becomes ["a","live","b"],
			// ["a"] becomes ["a","live"], and an empty list stays empty.
			if (ret.size() >= 1){
				ret.add(1, "live");
			}
			return ret;
		}
	}
	
	/**
	 * Returns false on empty input or on any exception that reaches the outer catch, and true
	 * otherwise. The local maps below shadow the static fields, which is why the static ones are
	 * always written with the class name.
	 */
	public boolean parseMainPageChannelProgramData(String data) {

		if (StringUtils.isEmpty(data)) {
			return false;
		}
		LinkedHashMap<String, ArrayList<ChannelProgramUpgrade>> programClassifyFeature =
			new LinkedHashMap<String, ArrayList<ChannelProgramUpgrade>>();
		LinkedHashMap<String, ArrayList<ChannelProgramUpgrade>> programClassifyLive =
			new LinkedHashMap<String, ArrayList<ChannelProgramUpgrade>>();
		LinkedHashMap<String, ArrayList<MainPageTopicItem>> topics = 
			new LinkedHashMap<String, ArrayList<MainPageTopicItem>>();
		ArrayList<String> tmpTypes = new ArrayList<String>();
		try {

			JSONObject obj = new JSONObject(data);
			
			try{
				
				// Falls back to the device clock in seconds when "serverTime" is absent.
				GlobalConfig.instance().serverTime=obj.optLong("serverTime", System.currentTimeMillis()/1000);
			}catch(Exception e){
			}
			// This block has its own catch, so a failure here only skips the combined data and
			// parsing continues. For example, if "combineChannels" is missing, optJSONArray
			// returns null and length() throws, leaving the earlier combined maps in place.
			try{
				//第一遍获取合并主播的key值，放入key中
				String tmpEditCombinedCids="";
				ArrayList<ChannelProgramUpgrade> tmpChannelCombined = new ArrayList<ChannelProgramUpgrade>();
				JSONArray tmpCombinedObj=obj.optJSONArray("combineChannels");
				for(int i=0;i<tmpCombinedObj.length();i++){
					JSONObject tmpCombinedChannelObject= tmpCombinedObj.getJSONObject(i);
					ChannelProgramUpgrade cc =new ChannelProgramUpgrade();
					try{
						cc._id=tmpCombinedChannelObject.getString("_id");
						cc.titleDown=tmpCombinedChannelObject.getString("titleDown");
						cc.titleUp=tmpCombinedChannelObject.getString("titleUp");
						cc.titleShow=tmpCombinedChannelObject.getString("titleShow");
						cc.realChannels= new ArrayList<ChannelCombinedInter>();
						JSONArray tmpChannelInfos=tmpCombinedChannelObject.getJSONArray("channelinfos");
						for(int j=0;j<tmpChannelInfos.length();j++){
							JSONObject realChannelObject=tmpChannelInfos.getJSONObject(j);
							//本地存在该主播且 forbidType 第1位被置位时才展示，否则不展示
							Channel tmpChannel = ChannelHelper.instance().getChannelInfo(realChannelObject.getString("_id"));
							// A sub-channel is kept only when the local channel store knows its id
							// and bit 0 of its forbidType is set. For example, forbidType 3 is
							// kept and forbidType 2 is skipped.
							if(tmpChannel == null || (tmpChannel.getForbidType() & 1) == 0){
								continue;
							}
							// A missing "_id", "cname" or "imageUrl" drops only this sub-channel.
							// "uname" and "uid" are optional.
							try{
								ChannelCombinedInter tmpChannelCombinedInter=new ChannelCombinedInter();
								tmpChannelCombinedInter._id=realChannelObject.getString("_id");
								tmpChannelCombinedInter.cname=realChannelObject.getString("cname");
								if(realChannelObject.has("uname")){
									tmpChannelCombinedInter.uname=realChannelObject.getString("uname");
								}
								tmpChannelCombinedInter.imageUrl=realChannelObject.getString("imageUrl");
								if (realChannelObject.has("uid")) {
									tmpChannelCombinedInter.uid = realChannelObject.getString("uid");
								}
								cc.realChannels.add(tmpChannelCombinedInter);
								tmpEditCombinedCids+=","+tmpChannelCombinedInter._id+",";
							}catch(Exception e){
								
							}
							
						}
						// A group is kept only if at least one sub-channel passed the filter. Its
						// thumbnail comes from the first kept sub-channel.
						if(cc.realChannels.size()>0){
							cc.setThumbUrl(cc.realChannels.get(0).imageUrl);
							tmpChannelCombined.add(cc);
						}
					
					}catch(Exception e){
						
					}					
				}
				//插入一个新的主播列表
				synchronized (MainPageChannelProgramData.programClassifyLiveCombined) {
					programClassifyLiveCombined.put("推荐liveCombined", tmpChannelCombined);
				
				}
				synchronized (MainPageChannelProgramData.programClassifyInCombinedCids) {
					// The live filter looks up type + "inCombinedCids", so this fixed key means
					// only live entries of type "推荐" are ever filtered.
					programClassifyInCombinedCids.put("推荐inCombinedCids", tmpEditCombinedCids);
				
				}
			}catch(Exception e){
				//合并主播解析失败的话什么也不干
				
			}	
			
			// "programs" is required. If it is missing, the loop throws, the method returns false
			// and no swap happens, although server time and the combined maps have already been
			// updated.
			JSONArray programs = obj.optJSONArray("programs");
			JSONArray topicArr = null;
			// "topic" is optional: an absent or null value leaves topicArr null and skips topic
			// parsing.
			if (!obj.isNull("topic"))
				topicArr = obj.optJSONArray("topic");
			for (int i = 0; i < programs.length(); i++) {

				ArrayList<ChannelProgramUpgrade> channelProgramUpgradesFeature = new ArrayList<ChannelProgramUpgrade>();
				JSONObject objTmp = programs.getJSONObject(i);

				tmpTypes.add(objTmp.optString("type"));
				// getJSONArray throws if "programsFuture" is missing, which fails the whole parse.
				JSONArray progamsUpgradeJson1 = objTmp
						.getJSONArray("programsFuture");
				for (int j = 0; j < progamsUpgradeJson1.length(); j++) {

					JSONObject channelProgramUpgradeObject = progamsUpgradeJson1
							.getJSONObject(j);
					// Entries without "playtime" or "baid" are skipped entirely.
					if (channelProgramUpgradeObject.isNull("playtime")
							|| channelProgramUpgradeObject.isNull("baid"))
						continue;
					
					
					ChannelProgramUpgrade channelProgramUpgrade = new ChannelProgramUpgrade(
							channelProgramUpgradeObject.optLong("playtime") + "",
							channelProgramUpgradeObject.optString("titleup"));
					channelProgramUpgrade.set_id(channelProgramUpgradeObject
							.optString("_id"));
					channelProgramUpgrade.setCid(channelProgramUpgradeObject
							.optString("cid"));
					channelProgramUpgrade.setType(channelProgramUpgradeObject
							.optString("type"));
					channelProgramUpgrade.setTime(channelProgramUpgradeObject
							.optString("time"));
					channelProgramUpgrade
							.setTitleUp(channelProgramUpgradeObject
									.optString("titleup"));

					// 主播名
					channelProgramUpgrade
							.setChannelName(channelProgramUpgradeObject
									.optString("cname"));

					// 别名
					channelProgramUpgrade
							.setNormalName(channelProgramUpgradeObject
									.optString("normalname"));

					// 节目名称
					channelProgramUpgrade
							.setTitleDown(channelProgramUpgradeObject
									.optString("titledown"));

					// 节目时间
					channelProgramUpgrade
							.setPlayTime(channelProgramUpgradeObject
									.optLong("playtime"));
					
					channelProgramUpgrade.setRank(channelProgramUpgradeObject.optInt("rank"));
				
					//barID
					JSONArray baridArr = channelProgramUpgradeObject.optJSONArray("baid");
					ArrayList<String> barids = new ArrayList<String>();
					if (baridArr != null) {
						for (int k = 0; k < baridArr.length(); k++) {
							barids.add(baridArr.getString(k));
						}
					}
					channelProgramUpgrade.setBarIDs(barids);
					
					//fakerank
					channelProgramUpgrade.setFakeRank(channelProgramUpgradeObject.optInt("fakerank"));
					
					//logo
					channelProgramUpgrade.setLogo(channelProgramUpgradeObject.optString("logo"));
					
					//pushtag
					channelProgramUpgrade.setPushTag(channelProgramUpgradeObject.optString("pushtag"));
					
					// Marks the item as upcoming; items in the live list are marked true.
					channelProgramUpgrade.setLive(false);
					channelProgramUpgradesFeature.add(channelProgramUpgrade);

				}
				programClassifyFeature.put(objTmp.optString("type")
						+ "feature", channelProgramUpgradesFeature);

				// 解析Live
				ArrayList<ChannelProgramUpgrade> channelProgramUpgradesLive = new ArrayList<ChannelProgramUpgrade>();
				JSONArray progamsUpgradeJson2 = objTmp
						.getJSONArray("programsLive");
				for (int j = 0; j < progamsUpgradeJson2.length(); j++) {

					JSONObject channelProgramUpgradeObject = progamsUpgradeJson2
							.getJSONObject(j);
					
					if (channelProgramUpgradeObject.isNull("playtime")|| channelProgramUpgradeObject.isNull("baid")) {
						continue;
					}
					
					
					ChannelProgramUpgrade channelProgramUpgrade = new ChannelProgramUpgrade(
							channelProgramUpgradeObject.optLong("playtime") + "",
							channelProgramUpgradeObject.optString("titleup"));
					channelProgramUpgrade.set_id(channelProgramUpgradeObject
							.optString("_id"));
					channelProgramUpgrade.setCid(channelProgramUpgradeObject
							.optString("cid"));
					channelProgramUpgrade.setType(channelProgramUpgradeObject
							.optString("type"));
					channelProgramUpgrade.setTime(channelProgramUpgradeObject
							.optString("time"));
					channelProgramUpgrade
							.setTitleUp(channelProgramUpgradeObject
									.optString("titleup"));

					// 别名
					channelProgramUpgrade
							.setNormalName(channelProgramUpgradeObject
									.optString("normalname"));

					// 主播名
					channelProgramUpgrade
							.setChannelName(channelProgramUpgradeObject
									.optString("cname"));

					channelProgramUpgrade
							.setTitleDown(channelProgramUpgradeObject
									.optString("titledown"));

					channelProgramUpgrade.setRank(channelProgramUpgradeObject
							.optInt("rank"));

					channelProgramUpgrade
							.setPlayTime(channelProgramUpgradeObject
									.optLong("playtime"));
					
					channelProgramUpgrade.setFakeRank(channelProgramUpgradeObject
							.optInt("fakerank"));
					
					channelProgramUpgrade.setLogo(channelProgramUpgradeObject
							.optString("logo"));
					
					channelProgramUpgrade.setPushTag(channelProgramUpgradeObject
							.optString("pushtag"));
				
					//如果是前两个直播节目的话，直播人数设置一个随机数
					String onLineNum=channelProgramUpgradeObject.optString("online");
					// j is the raw JSON index, so skipped entries still count. Example: online
					// "1000" with idNumber[2] = 300 gives 1000/512*512 = 512, plus (300/256)*2 =
					// 2, plus 0 or 1, which is 514 or 515.
					if(j==0){
						try{
							// A non-numeric "online" value throws here, so the raw string is kept
							// unchanged.
							int onLineNum_int=Integer.valueOf(onLineNum);
							onLineNum=String.valueOf(onLineNum_int/512*512+(GlobalConfig.instance().idNumber[2]/256)*2+new Random().nextInt(2));
						}catch(Exception e){
							
						}
						
					}else if(j==1){
						try{
							int onLineNum_int=Integer.valueOf(onLineNum);
							onLineNum=String.valueOf(onLineNum_int/512*512+(GlobalConfig.instance().idNumber[2]%256)*2+new Random().nextInt(2));
						}catch(Exception e){
							
						}						
					}
					channelProgramUpgrade.setOnLine(onLineNum);
					
					channelProgramUpgrade.setLive(true);
					//过滤掉合并主播
					if(programClassifyInCombinedCids.get(objTmp.optString("type") + "inCombinedCids") !=null &&
							programClassifyInCombinedCids.get(objTmp.optString("type") + "inCombinedCids").contains(","+channelProgramUpgrade.getCid()+",")){
						continue;
					}
					channelProgramUpgradesLive.add(channelProgramUpgrade);

				}
				programClassifyLive.put(objTmp.optString("type") + "live",
						channelProgramUpgradesLive);
				// Evaluated once per programs entry, but every pass gives the same result because
				// it reads only the root object and the channel name. With no programs entries,
				// setShowBar is never called.
				Boolean isShowBar = false;
				if (obj.has("showBar")) {
					isShowBar = obj.optBoolean("showBar");
				}
				String channel=GlobalConfig.instance().getChannelName();
				
				// indexOf("ab") > 0 requires "ab" after the first character. "xab" shows the bar,
				// while "abx" does not unless it starts with "main_m".
				if(isShowBar || (channel !=null && (channel.indexOf("main_m")==0 || channel.indexOf("ab") >0))){
					God.setShowBar(true);
				}else{
					God.setShowBar(false);
				}

			}

			if (topicArr != null) {

				for (int i = 0; i < topicArr.length(); i++) {
					ArrayList<MainPageTopicItem> topicList = new ArrayList<MainPageTopicItem>();
					JSONObject topicObj = topicArr.optJSONObject(i);
					// Entries without a "type" are skipped.
					if (topicObj.isNull("type"))
						continue;

					if (!topicObj.isNull("topics")) {
						JSONArray tArr = topicObj.optJSONArray("topics");
						for (int j = 0; j < tArr.length(); j++) {
							JSONObject tObj = tArr.optJSONObject(j);
							// Topics missing "_id", "title" or "msgContent" are skipped. "urls" is
							// optional and gives an empty image list when absent.
							if (tObj.isNull("_id") || tObj.isNull("title")
									|| tObj.isNull("msgContent"))
								continue;

							JSONObject contentObj = tObj
									.optJSONObject("msgContent");
							String content = contentObj.optString("content");
							ArrayList<String> mImgURLS = new ArrayList<String>();
							if (!contentObj.isNull("urls")) {
								JSONArray urls = contentObj.optJSONArray("urls");
								for (int k = 0; k < urls.length(); k++) {
									mImgURLS.add(urls.getString(k));
								}
							}
							MainPageTopicItem item = new MainPageTopicItem(
									tObj.optString("_id"),
									tObj.optString("title"), content, mImgURLS);
							item.setBarID(tObj.optString("tag"));
							item.setBarName(tObj.optString("tagname"));
							item.setBarLogo(tObj.optString("tagpicture"));
							topicList.add(item);
						}
					}

					// A repeated type replaces the earlier list.
					topics.put(topicObj.optString("type"), topicList);
				}
			}
			
			// update
			synchronized (MainPageChannelProgramData.programClassifyFeature) {
				MainPageChannelProgramData.programClassifyFeature = programClassifyFeature;
			}
			synchronized (MainPageChannelProgramData.programClassifyLive) {
				MainPageChannelProgramData.programClassifyLive = programClassifyLive;
			}
			synchronized (MainPageChannelProgramData.programsTypes) {
				MainPageChannelProgramData.programsTypes = tmpTypes;
			}
			synchronized (MainPageChannelProgramData.topics) {
				MainPageChannelProgramData.topics = topics;
			}


		} catch (Exception e) {
			// Reaching here means none of the four swaps happened.
			return false;
		}
		return true;
	}

}
