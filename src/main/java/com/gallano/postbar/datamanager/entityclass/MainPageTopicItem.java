package com.gallano.postbar.datamanager.entityclass;

import java.util.ArrayList;

/**
 * 首页推荐的贴吧话题
 */
public class MainPageTopicItem {
	private String tid;
	private String mTitle;
	private String mContent;
	/** Image URLs of the topic; may be empty. */
	private ArrayList<String> mImgURLS;
	private String barID;
	private String barName;
	private String barLogo;

	public MainPageTopicItem(String tid, String title, String content, ArrayList<String> imgUrls) {
		this.tid = tid;
		this.mTitle = title;
		this.mContent = content;
		this.mImgURLS = imgUrls == null ? new ArrayList<String>() : imgUrls;
	}

	public String getTid() {
		return tid;
	}

	public String getmTitle() {
		return mTitle;
	}

	public String getmContent() {
		return mContent;
	}

	public ArrayList<String> getmImgURLS() {
		return mImgURLS;
	}

	public void setBarID(String barID) {
		this.barID = barID;
	}

	public String getBarName() {
		return barName;
	}

	public void setBarName(String barName) {
		this.barName = barName;
	}

	public String getBarLogo() {
		return barLogo;
	}

	public void setBarLogo(String barLogo) {
		this.barLogo = barLogo;
	}
}
