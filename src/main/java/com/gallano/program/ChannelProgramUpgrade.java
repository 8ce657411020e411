/*
 * Extends a channel program with display and linkage data: a record id, type, titles, logo,
 * thumbnail, live and push flags, rank values, related bar ids and topics, an app and a category.
 * Most fields are plain properties read and written through accessors, while _id, titleUp,
 * titleDown, titleShow and realChannels are public and mirror the fields of ChannelCombined.
 * Identity builds on the superclass: two objects are equal only if the inherited cid, date and
 * program match, both have exactly this class, and their _id values match.
 */
package com.gallano.program;

import com.gallano.coolapp.CoolApp;
import com.gallano.postbar.datamanager.entityclass.MainPageTopicItem;

import java.util.ArrayList;

public class ChannelProgramUpgrade extends ChannelProgram {

	/**
	 * Still runs the superclass constructor, which sets the start time from the current clock.
	 */
	public ChannelProgramUpgrade() {
	}

	public ChannelProgramUpgrade(String time, String program) {
		super(time, program);
	}

	public ChannelProgramUpgrade(String time, String program, String cid) {
		super(time, program, cid);
	}

	public String _id;
	private String type;
	/**
	 * Hides the superclass's private time field. getTime and setTime here use this field, so the
	 * text that setUnixTime formats stays in the superclass field, and getTime returns null until
	 * setTime is called.
	 */
	private String time;
	public String titleUp;
	private String normalName;
	private String logo;
	private boolean isLive;
	private String thumbUrl;
	private String pushTag;
	private String channelName = "";
	private String onLine = "0";
	private boolean isNormalProgram;
	private boolean needPush;
	/**
	 * Starts as an empty list so callers can add to it at once; topics below does the same.
	 */
	private ArrayList<String> barIDs=new ArrayList<String>();	
	private ArrayList<MainPageTopicItem> topics=new ArrayList<MainPageTopicItem>();
	private CoolApp coolApp;
	/**
	 * Null until set; unlike barIDs and topics it has no empty default.
	 */
	private ChannelProgramUpgradeCategory channelProgramUpgradeCategory=null;
	private long playTime;
	public String titleDown;
	private int rank;
	private int fakeRank;
	public String titleShow = "";
	public ArrayList<ChannelCombinedInter> realChannels = new ArrayList<ChannelCombinedInter>();
	
	private int position;
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTitleUp() {
		return titleUp;
	}

	public void setTitleUp(String titleUp) {
		this.titleUp = titleUp;
	}

	public String getNormalName() {
		return normalName;
	}

	public void setNormalName(String normalName) {
		this.normalName = normalName;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public boolean isLive() {
		return isLive;
	}

	public void setLive(boolean isLive) {
		this.isLive = isLive;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getPushTag() {
		return pushTag;
	}

	public void setPushTag(String pushTag) {
		this.pushTag = pushTag;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getOnLine() {
		return onLine;
	}

	public void setOnLine(String onLine) {
		this.onLine = onLine;
	}
	
	public long getPlayTime(){
		return playTime;
	}
	public void setPlayTime(long playTime){
		this.playTime = playTime;
	}

	/**
	 * @return the titleDown
	 */
	public String getTitleDown() {
		return titleDown;
	}

	/**
	 * @param titleDown the titleDown to set
	 */
	public void setTitleDown(String titleDown) {
		this.titleDown = titleDown;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getFakeRank() {
		return fakeRank;
	}

	public void setFakeRank(int fakeRank) {
		this.fakeRank = fakeRank;
	}

	@Override
	public int hashCode() {
		// Adds the hash of _id to the inherited hash without further mixing, which stays
		// consistent with equals because equals checks the inherited fields plus _id.
		int result = super.hashCode();
		result = result + ((_id == null) ? 0 : _id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The inherited cid, date and program checks run first, and the class and _id checks run
		// only if they pass.
		if (!super.equals(obj))
			return false;
		// Requires the exact same class, so a plain ChannelProgram or any subclass instance never
		// equals this object here.
		if (getClass() != obj.getClass())
			return false;
		ChannelProgramUpgrade other = (ChannelProgramUpgrade) obj;
		if (_id == null) {
			if (other._id != null)
				return false;
		} else if (!_id.equals(other._id))
			return false;
		return true;
	}

	public boolean isNormalProgram() {
		return isNormalProgram;
	}

	public void setNormalProgram(boolean isNormalProgram) {
		this.isNormalProgram = isNormalProgram;
	}

	public boolean isNeedPush() {
		return needPush;
	}

	public void setNeedPush(boolean needPush) {
		this.needPush = needPush;
	}

	public CoolApp getCoolApp() {
		return coolApp;
	}

	public void setCoolApp(CoolApp coolApp) {
		this.coolApp = coolApp;
	}

    /**
     * Returns the stored list itself, so the caller's changes change this object; the setter
     * likewise keeps whatever list it is given, including null.
     */
    public ArrayList<String> getBarIDs() {
        return barIDs;
    }

	public void setBarIDs(ArrayList<String> barIDs) {
		this.barIDs = barIDs;
	}

    public ArrayList<MainPageTopicItem> getTopics() {
        return topics;
    }

	public void setTopics(ArrayList<MainPageTopicItem> topics) {
		this.topics = topics;
	}

	public ChannelProgramUpgradeCategory getChannelProgramUpgradeCategory() {
		return channelProgramUpgradeCategory;
	}

	public void setChannelProgramUpgradeCategory(
			ChannelProgramUpgradeCategory channelProgramUpgradeCategory) {
		this.channelProgramUpgradeCategory = channelProgramUpgradeCategory;
	}

	@Override
	public String toString() {
		// Prints only the id, type, time, titles and logo declared here, with no superclass
		// fields.
		return "ChannelProgramUpgrade [_id=" + _id + ", type=" + type
				+ ", time=" + time + ", titleUp=" + titleUp + ", normalName="
				+ normalName + ", logo=" + logo + "]";
	}

}
