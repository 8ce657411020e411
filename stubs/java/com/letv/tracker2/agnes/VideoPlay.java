/*
 * Stand-in for the Letv tracker SDK (Agnes), an analytics service that is not rebuilt here:
 * one tracked video play.
 */
package com.letv.tracker2.agnes;

import com.letv.tracker2.enums.PlayStart;
import com.letv.tracker2.enums.PlayType;

public class VideoPlay {
	private PlayType type;
	private String liveId;
	private boolean playing;

	public void setType(PlayType type) {
		this.type = type;
	}

	public void setLiveId(String liveId) {
		this.liveId = liveId;
	}

	public void endInit() {
	}

	public void startPlay(PlayStart start) {
		playing = true;
	}

	public void sendHeartbeat(int kind, int seconds) {
	}

	public void finish() {
		playing = false;
	}
}
