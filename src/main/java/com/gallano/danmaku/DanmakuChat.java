/*
 * Holds one on-screen chat message: text, author name, color and size, plus layout state (measured
 * sizes, x/y position, speed) and an optional pre-rendered bitmap. Sizes start at -1 until measure
 * hands the chat to a DanmakuDisplayer, which fills them in and later draws the chat at x/y. Room,
 * channel, user, avatar, address and gender details sit in private fields behind getters and
 * setters.
 */
package com.gallano.danmaku;

import android.graphics.Bitmap;

public class DanmakuChat {

	public static int SHOW_PRIORITY_TYPE_NON_ESSENTIAL = 0;
	public static int SHOW_PRIORITY_TYPE_ESSENTIAL = 1;

	public int textSize;
	public int textColor;
	public String nickName;
	public String chatText;
	/**
	 * Set by measure to the width of the nickname alone, or 0 when there is none, so the tinted
	 * name box can be sized.
	 */
	public float nameWidth = -1;
	public float width = -1;
	public float height = -1;
	public float x = 0;
	public float y = 0;
	/**
	 * Rendered bitmap of the whole message; while it is null, the displayer tries to build one on
	 * the next draw.
	 */
	public Bitmap drawingCache=null;
	/**
	 * -1 and 1 each pick a tinted box behind the name when drawn; any other value draws no box.
	 */
	public int sex=0;
	public long playerTime=0;
	public float speed=1.0f;
	public int ShowPriority = DanmakuChat.SHOW_PRIORITY_TYPE_NON_ESSENTIAL;
	
	public DanmakuChat() {
		textSize = 12;
	}

	public void measure(DanmakuDisplayer displayer) {
		displayer.measure(this);
	}

	@Override
	public String toString() {
		return "text=" + chatText + ",color=" + textColor + ",nickname="
				+ nickName + ",time=" + playerTime + ",rid=" + roomId
				+ ",cid=" + channelId + ",uid=" + userId + ",avatar="
				+ avatarUrl + ",gender=" + gender;
	}

	public String getChatText() {
		return chatText;
	}

	public void setChatText(String content) {
		this.chatText = content;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public long getPlayerTime() {
		return playerTime;
	}

	public void setPlayerTime(long playerTime) {
		this.playerTime = playerTime;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	private String roomId;
	private String channelId;
	private String userId;
	private String avatarUrl;
	private String ip;
	private int gender;
}
