package com.gallano.channel;

import com.gallano.fun.ShakeRecord;
import com.gallano.history.HistoryRecord;
import com.gallano.program.ChannelProgram;
import com.gallano.util.LogOut;
import com.gallano.util.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析频道相关的服务器数据与本地保存的数据。Every method fills the list or map it is given and
 * returns whether the input could be read.
 * 
 * The all-channels object is {"channelList":[channel objects],"secTypes":[..],"categories":[..]};
 * categories go to ChannelHelper.updateCategory, which reads them with PrimaryCategory.fromJson.
 * 
 * A channel object has the keys Channel.toJsonObject writes (cid, cname, imageUrl, online,
 * program, status, type, sec-type) plus, when the server has them:
 * <ul>
 * <li>forbidType (int bit flags, default 1), forbidSpecial (boolean), order (int);</li>
 * <li>vsources: [{"name":..,"source":..}], pcSource: {"name":..,"source":..};</li>
 * <li>playKey ("fifo", "cde" or "fifo_cde"), cdeUrl;</li>
 * <li>categoryIds: ["51","6"], the channel's secondary category ids, or the primary id for a
 * primary without secondaries.</li>
 * </ul>
 * Favourites add "index", history "watchTime", shake replies "tag" and "msg".
 * 
 * secTypes: [{"id":1,"name":..,"subTypes":[{"id":101,"name":..}]}].
 * 
 * Programs, both the remind lists ChannelHelper saves and the programs_json.do reply:
 * {"programs":[{"cid":..,"time":unix seconds,"name":..,"expireTime":ms,"alarmCount":n}]};
 * expireTime and alarmCount are optional.
 * 
 * Shake reply: {"channels":[channel objects with "tag" and "msg"]}.
 */
public class ChannelParser {

	/**
	 * Reads the channelList array of the all-channels data. Entries without a cid are skipped.
	 * 
	 * @return true when at least one channel was read
	 */
	public static boolean updateProuctsInfo(JSONArray array, LinkedList<Channel> channels) {
		if (array == null || channels == null) {
			return false;
		}

		for (int i = 0; i < array.length(); i++) {
			Channel channel = new Channel();
			if (readChannel(array.optJSONObject(i), channel)) {
				channels.add(channel);
			}
		}

		return !channels.isEmpty();
	}

	/**
	 * Reads the secTypes array: top-level types become the keys, their sub-types the values
	 * (an empty list when there are none).
	 * 
	 * @return false when any entry is malformed; the map may then be partly filled
	 */
	public static boolean gainSubCategory(JSONArray array, LinkedHashMap<ClassifyObject, List<ClassifyObject>> classify) {
		if (array == null || classify == null) {
			return false;
		}

		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject typeJson = array.getJSONObject(i);
				ClassifyObject type = new ClassifyObject(typeJson.getInt("id"), typeJson.optString("name", ""));

				List<ClassifyObject> subTypes = new ArrayList<ClassifyObject>();
				JSONArray subArray = typeJson.optJSONArray("subTypes");
				if (subArray != null) {
					for (int j = 0; j < subArray.length(); j++) {
						JSONObject subJson = subArray.getJSONObject(j);
						subTypes.add(new ClassifyObject(subJson.getInt("id"), subJson.optString("name", ""), type.getId()));
					}
				}

				classify.put(type, subTypes);
			}
		} catch (Exception e) {
			LogOut.trace(e);
			return false;
		}

		return true;
	}

	/**
	 * Replaces the content of programs with the parsed list. Entries without a numeric time are
	 * skipped. Unparsable input leaves programs as it was.
	 */
	public static boolean parseProgramResult(String json, LinkedList<ChannelProgram> programs) {
		if (StringUtils.isEmpty(json) || programs == null) {
			return false;
		}

		LinkedList<ChannelProgram> result = new LinkedList<ChannelProgram>();
		try {
			JSONArray array = new JSONObject(json).getJSONArray("programs");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item == null) {
					continue;
				}
				String time = item.optString("time", "");
				if (StringUtils.isEmpty(time)) {
					continue;
				}

				ChannelProgram program;
				try {
					program = new ChannelProgram(time, item.optString("name", ""), item.optString("cid", ""));
				} catch (NumberFormatException e) {
					continue;
				}
				program.setExpireTime(item.optLong("expireTime", 0));
				program.setPlaybillAlarmCount(item.optInt("alarmCount", 0));
				result.add(program);
			}
		} catch (Exception e) {
			LogOut.trace(e);
			return false;
		}

		programs.clear();
		programs.addAll(result);
		return true;
	}

	/**
	 * Reads a JSON array of favourites (as ChannelHelper.saveSubscriberData writes them), keyed
	 * by cid.
	 */
	public static boolean updateSubscriberRecord(String json, LinkedHashMap<String, SubscriberRecord> records) {
		if (StringUtils.isEmpty(json) || records == null) {
			return false;
		}

		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				SubscriberRecord record = new SubscriberRecord();
				if (readChannel(item, record)) {
					record.setIndex(item.optString("index", ""));
					records.put(record.getChannelID(), record);
				}
			}
		} catch (Exception e) {
			LogOut.trace(e);
			return false;
		}

		return true;
	}

	/**
	 * Reads a JSON array of history records (as ChannelHelper.saveHistoryRecords writes them),
	 * keyed by cid. Entries HistoryRecord.fromJson rejects are skipped.
	 */
	public static boolean updateHistoryRecord(String json, LinkedHashMap<String, HistoryRecord> records) {
		if (StringUtils.isEmpty(json) || records == null) {
			return false;
		}

		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item == null) {
					continue;
				}
				HistoryRecord record = HistoryRecord.fromJson(item.toString());
				if (record != null && StringUtils.isNotEmpty(record.getChannelID())) {
					records.put(record.getChannelID(), record);
				}
			}
		} catch (Exception e) {
			LogOut.trace(e);
			return false;
		}

		return true;
	}

	/**
	 * Reads the shake reply {"channels":[..]}. A missing tag becomes "" and msg stays "".
	 */
	public static boolean parseShakeData(String json, ArrayList<ShakeRecord> records) {
		if (StringUtils.isEmpty(json) || records == null) {
			return false;
		}

		try {
			JSONArray array = new JSONObject(json).getJSONArray("channels");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				ShakeRecord record = new ShakeRecord();
				if (readChannel(item, record)) {
					record.setTag(item.optString("tag", ""));
					record.setMsg(item.optString("msg", ""));
					records.add(record);
				}
			}
		} catch (Exception e) {
			LogOut.trace(e);
			return false;
		}

		return true;
	}

	/**
	 * Fills channel from one channel object. Absent keys keep the Channel defaults.
	 * 
	 * @return false for a null object or one without a cid
	 */
	private static boolean readChannel(JSONObject json, Channel channel) {
		if (json == null || StringUtils.isEmpty(json.optString("cid", ""))) {
			return false;
		}

		channel.setChannelID(json.optString("cid", ""));
		channel.setChannelName(json.optString("cname", channel.getChannelName()));
		channel.setImgUrl(json.optString("imageUrl", channel.getImgUrl()));
		channel.setOnline(json.optString("online", channel.getOnline()));
		channel.setProgram(json.optString("program", channel.getProgram()));
		channel.setStatus(json.optString("status", channel.getStatus()));
		channel.setType(json.optInt("type", channel.getType()));
		channel.setSecType(json.optInt("sec-type", channel.getSecType()));

		channel.forbidType = json.optInt("forbidType", channel.forbidType);
		channel.forbidSpecial = json.optBoolean("forbidSpecial", channel.forbidSpecial);
		channel.order = json.optInt("order", channel.order);
		channel.playKey = json.optString("playKey", channel.playKey);
		channel.cdeUrl = json.optString("cdeUrl", channel.cdeUrl);

		JSONArray sources = json.optJSONArray("vsources");
		if (sources != null) {
			ArrayList<VSource> vSources = new ArrayList<VSource>();
			for (int i = 0; i < sources.length(); i++) {
				JSONObject source = sources.optJSONObject(i);
				if (source != null) {
					vSources.add(VSource.parseJson(source));
				}
			}
			channel.setvSources(vSources);
		}

		JSONObject pcSource = json.optJSONObject("pcSource");
		if (pcSource != null) {
			channel.pcSource = VSource.parseJson(pcSource);
		}

		JSONArray categoryIds = json.optJSONArray("categoryIds");
		if (categoryIds != null) {
			LinkedList<String> fakeIds = new LinkedList<String>();
			for (int i = 0; i < categoryIds.length(); i++) {
				String id = categoryIds.optString(i, "");
				if (StringUtils.isNotEmpty(id)) {
					fakeIds.add(id);
				}
			}
			channel.categoryInfo = new ChannelCategoryInfo(fakeIds);
		}

		return true;
	}
}
