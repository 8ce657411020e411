package com.gallano.postbar.datamanager.entityclass;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedList;
import java.util.List;

/**
 * 话题或回复的内容: 文字、图片地址, 以及可有可无的链接、投票和所回的楼.
 * linkInfos and voteInfo are null when the content has none.
 */
public class MsgContent {
	private String content;
	private LinkedList<String> urls = new LinkedList<String>();
	private LinkedList<LinkInfo> linkInfos;
	private VoteInfo voteInfo;
	private ReplyReplyInfo replyReplyInfo;

	/** Content to send; urls are the local paths of the pictures to upload. */
	public static MsgContent obtain(String content, LinkedList<String> urls) {
		MsgContent msgContent = new MsgContent();
		msgContent.content = content;
		if (urls != null) {
			msgContent.urls = urls;
		}
		return msgContent;
	}

	public static MsgContent fromJson(JSONObject object) {
		MsgContent msgContent = new MsgContent();
		if (object == null) {
			return msgContent;
		}
		msgContent.content = object.optString("content");
		JSONArray urls = object.optJSONArray("urls");
		for (int i = 0; urls != null && i < urls.length(); i++) {
			msgContent.urls.add(urls.optString(i));
		}
		JSONArray links = object.optJSONArray("linkInfos");
		if (links != null && links.length() > 0) {
			msgContent.linkInfos = new LinkedList<LinkInfo>();
			for (int i = 0; i < links.length(); i++) {
				JSONObject link = links.optJSONObject(i);
				if (link != null) {
					msgContent.linkInfos.add(LinkInfo.fromJson(link));
				}
			}
		}
		JSONObject vote = object.optJSONObject("voteInfo");
		if (vote != null) {
			msgContent.voteInfo = VoteInfo.fromJson(vote);
		}
		JSONObject replyReply = object.optJSONObject("replyReplyInfo");
		if (replyReply != null) {
			msgContent.replyReplyInfo = ReplyReplyInfo.fromJson(replyReply);
		}
		return msgContent;
	}

	public MsgContent addVote(String title, List<String> options) {
		voteInfo = new VoteInfo(title, options);
		return this;
	}

	public String getContent() {
		return content;
	}

	public LinkedList<String> getUrls() {
		return urls;
	}

	public LinkedList<LinkInfo> getLinkInfos() {
		return linkInfos;
	}

	public VoteInfo getVoteInfo() {
		return voteInfo;
	}

	public ReplyReplyInfo getReplyReplyInfo() {
		return replyReplyInfo;
	}
}
