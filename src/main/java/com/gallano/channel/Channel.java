package com.gallano.channel;

import com.gallano.util.LogOut;
import com.gallano.util.StringUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 频道信息
 * 
 * Every String field defaults to "" (search calls toUpperCase on program and name, the player
 * calls contains/isEmpty on playKey and cdeUrl), and status defaults to "good", so a bare
 * new Channel() can be played. forbidType defaults to 1 (listed), because records restored from
 * preferences carry no forbid key. The fields without a public setter are filled by
 * ChannelParser.
 */
public class Channel {
	private String channelID = "";
	private String channelName = "";
	private String imgUrl = "";
	/** Viewer count as text; when not empty it must parse as a number. */
	private String online = "";
	private String program = "";
	/** "good" or "bad"; only "good" channels are played. */
	private String status = "good";
	/** Top-level classify type id. */
	private int type;
	/** Classify sub-type id. */
	private int secType;
	private String showString = "";
	private ArrayList<VSource> vSources;

	/**
	 * Bit flags: 1 listed, 4 play through source selection, 8/16/32 are read by
	 * FyzbSelectVSourceActivity.
	 */
	int forbidType = 1;
	/** A positive order pins the channel to the top of the rating list. */
	int order;
	boolean forbidSpecial;
	VSource pcSource;
	String playKey = "";
	String cdeUrl = "";
	ChannelCategoryInfo categoryInfo;

	public Channel() {
	}

	public Channel(Channel rhs) {
		fillWithChannel(rhs);
	}

	public String getChannelID() {
		return channelID;
	}

	public void setChannelID(String channelID) {
		this.channelID = channelID;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
	}

	public String getProgram() {
		return program;
	}

	public void setProgram(String program) {
		this.program = program;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSecType() {
		return secType;
	}

	public void setSecType(int secType) {
		this.secType = secType;
	}

	public int getForbidType() {
		return forbidType;
	}

	public int getOrder() {
		return order;
	}

	public boolean getforbidSpecial() {
		return forbidSpecial;
	}

	/**
	 * Null when the channel has no play sources.
	 */
	public ArrayList<VSource> getvSources() {
		return vSources;
	}

	public void setvSources(ArrayList<VSource> vSources) {
		this.vSources = vSources;
	}

	/**
	 * The PC page of the channel, or null.
	 */
	public VSource getPCSource() {
		return pcSource;
	}

	public String getPlayKey() {
		return playKey;
	}

	public String getCdeUrl() {
		return cdeUrl;
	}

	public void setShowString(String showString) {
		this.showString = showString;
	}

	/**
	 * Null when the channel belongs to no category.
	 */
	public ChannelCategoryInfo getCategoryInfo() {
		return categoryInfo;
	}

	public boolean hasCategoryInfos() {
		return categoryInfo != null && !categoryInfo.isEmpty();
	}

	/**
	 * 用传入的频道信息覆盖本频道的全部字段。Lists and the category info are shared, not copied.
	 */
	public void fillWithChannel(Channel channelInfo) {
		if (channelInfo == null) {
			LogOut.trace("the channel info is null");
			return;
		}

		this.channelID = channelInfo.channelID;
		this.channelName = channelInfo.channelName;
		this.imgUrl = channelInfo.imgUrl;
		this.online = channelInfo.online;
		this.program = channelInfo.program;
		this.status = channelInfo.status;
		this.type = channelInfo.type;
		this.secType = channelInfo.secType;
		this.showString = channelInfo.showString;
		this.vSources = channelInfo.vSources;
		this.forbidType = channelInfo.forbidType;
		this.order = channelInfo.order;
		this.forbidSpecial = channelInfo.forbidSpecial;
		this.pcSource = channelInfo.pcSource;
		this.playKey = channelInfo.playKey;
		this.cdeUrl = channelInfo.cdeUrl;
		this.categoryInfo = channelInfo.categoryInfo;
	}

	/**
	 * Returns "" when the object cannot be built. Subclasses extend toJsonObject, and this uses
	 * it, so their keys are included.
	 */
	public String toJson() {
		JSONObject json = toJsonObject();
		return json == null ? "" : json.toString();
	}

	/**
	 * Writes the keys HistoryRecord.fromJson and ShakeRecord.fromJson read back: cid, cname,
	 * imageUrl, online, program, status, type, sec-type. Returns null on failure.
	 */
	public JSONObject toJsonObject() {
		JSONObject json = new JSONObject();
		try {
			json.put("cid", channelID);
			json.put("cname", channelName);
			json.put("imageUrl", imgUrl);
			json.put("online", online);
			json.put("program", program);
			json.put("status", status);
			json.put("type", type);
			json.put("sec-type", secType);
		} catch (Exception e) {
			LogOut.trace(e);
			json = null;
		}
		return json;
	}

	/**
	 * Uses the same fields as equals: the persisted ones.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((channelID == null) ? 0 : channelID.hashCode());
		result = prime * result + ((channelName == null) ? 0 : channelName.hashCode());
		result = prime * result + ((imgUrl == null) ? 0 : imgUrl.hashCode());
		result = prime * result + ((online == null) ? 0 : online.hashCode());
		result = prime * result + ((program == null) ? 0 : program.hashCode());
		result = prime * result + ((status == null) ? 0 : status.hashCode());
		result = prime * result + type;
		result = prime * result + secType;
		return result;
	}

	/**
	 * Equal when of the same class with the same persisted fields (the keys of toJsonObject), so
	 * a record restored from preferences equals the one that was saved.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;

		Channel other = (Channel) obj;
		return StringUtils.isEquals(channelID, other.channelID)
				&& StringUtils.isEquals(channelName, other.channelName)
				&& StringUtils.isEquals(imgUrl, other.imgUrl)
				&& StringUtils.isEquals(online, other.online)
				&& StringUtils.isEquals(program, other.program)
				&& StringUtils.isEquals(status, other.status)
				&& type == other.type
				&& secType == other.secType;
	}
}
