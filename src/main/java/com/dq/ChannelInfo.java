package com.dq;

/**
 * A channel picked in the directory: its id (playerCode) and name.
 */
public class ChannelInfo {
	private final String cid;
	private final String cname;

	public ChannelInfo(String cid, String cname) {
		this.cid = cid;
		this.cname = cname;
	}

	public String getCid() {
		return cid;
	}

	public String getCname() {
		return cname;
	}
}
