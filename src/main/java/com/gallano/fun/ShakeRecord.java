/*
 * A channel record extended with a shake tag and a business message. The tag is carried through
 * copying, filling from another record, both JSON writers, fromJson, equals and hashCode. The
 * message is handled by none of these.
 */
package com.gallano.fun;

import com.gallano.channel.Channel;
import com.gallano.util.LogOut;
import com.gallano.util.StringUtils;

import org.json.JSONObject;

/**
 * 摇一摇
 * 
 */
public class ShakeRecord extends Channel {

	private String tag; //标签
	/**
	 * Starts as "" and is never replaced by an empty value, so getMsg does not return null.
	 */
	private String msg = ""; //摇一摇业务用

	public ShakeRecord() {
		super();
	}

	public ShakeRecord(ShakeRecord copy) {
		super(copy);

		// Only the tag is copied here, so a copy's msg stays "".
		this.tag = copy.tag;
	}

	/**
	 * 获取频道标签
	 */
	public String getTag() {
		return tag;
	}

	/**
	 * 设置频道标签
	 */
	public void setTag(FunTagEnum tag) {
		// Stores the constant name, for example NEARBY becomes "NEARBY", which
		// FunTagEnum.createEnum maps back.
		this.tag = tag.name();
	}
	
	/**
	 * 设置频道标签
	 */
	public void setTag(String tag){
		this.tag = tag;
	}
	
	/**
	 * 获取业务用的消息,摇一摇业务用
	 */
	public String getMsg(){
		return this.msg;
	}
	
	/**
	 * 设置业务用的消息
	 */
	public  void setMsg(String msg){
		if ( StringUtils.isNotEmpty(msg) ){
			this.msg = msg ; 
		}
	}
	
	
	/**
	 * 重载基类,赋值频道信息
	 */
	public void fillWithChannel(ShakeRecord channelInfo) {
		if (channelInfo == null) {
			LogOut.trace("the channel info is null");
			return;
		}

		super.fillWithChannel(channelInfo);
		this.tag = channelInfo.tag;
	}

	public String toJson() {
		String shakeStr = super.toJson();
		// Returned when parsing the base JSON or adding the tag fails.
		String result = "";
		try {
			JSONObject json = new JSONObject(shakeStr);
			json.put("tag", tag);
			return json.toString();
		} catch (Exception e) {
		}

		return result;
	}

	public JSONObject toJsonObject() {
		JSONObject json = super.toJsonObject();
		if (json != null) {
			try {
				json.put("tag", tag);
			} catch (Exception e) {
			}
		}
		return json;
	}

	/**
	 * Each listed key is required; if any is missing or has the wrong type, the whole result is
	 * null, so callers must check it.
	 */
	public static ShakeRecord fromJson(String productJsonString) {
		ShakeRecord channel = new ShakeRecord();
		try {
			JSONObject jsonObject = new JSONObject(productJsonString);
			channel.setTag(jsonObject.getString("tag"));
			channel.setOnline(jsonObject.getString("online"));
			channel.setChannelID(jsonObject.getString("cid"));
			channel.setImgUrl(jsonObject.getString("imageUrl"));
			channel.setChannelName(jsonObject.getString("cname"));
			channel.setProgram(jsonObject.getString("program"));
			channel.setStatus(jsonObject.getString("status"));
			channel.setType(jsonObject.getInt("type"));
			channel.setSecType(jsonObject.getInt("sec-type"));
		} catch (Exception e) {
			LogOut.trace(e);
			channel = null;
		}
		return channel;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((tag == null) ? 0 : tag.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// Records of different classes are never equal, even when every field matches.
		if (getClass() != obj.getClass())
			return false;

		ShakeRecord other = (ShakeRecord) obj;
		if (tag == null ? other.tag != null : !tag.equals(other.tag))
			return false;
		return true;
	}
}
