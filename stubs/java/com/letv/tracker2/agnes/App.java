/*
 * Stand-in for the Letv tracker SDK (Agnes), an analytics service that is not rebuilt here:
 * a reported app.
 */
package com.letv.tracker2.agnes;

import com.letv.tracker.msg.bean.Version;

public class App {
	private final Version version = new Version();
	private boolean running;

	public Version getVersion() {
		return version;
	}

	public void run() {
		running = true;
	}

	public void ready() {
	}

	public VideoPlay createVideoPlay() {
		return new VideoPlay();
	}
}
