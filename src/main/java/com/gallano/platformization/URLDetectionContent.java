package com.gallano.platformization;

/**
 * A sniffed address in the source-selection list: its text state and status (0 waiting, 1
 * playable, -1 not playable).
 */
public class URLDetectionContent {
	private final String url;
	private final String state;
	private final int status;

	public URLDetectionContent(String url, String state, int status) {
		this.url = url;
		this.state = state;
		this.status = status;
	}

	public String getUrl() {
		return url;
	}

	public String getState() {
		return state;
	}

	public int getStatus() {
		return status;
	}
}
