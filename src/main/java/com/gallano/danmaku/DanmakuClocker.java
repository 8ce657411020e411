package com.gallano.danmaku;

/**
 * The drawing clock of the flying comments: each frame asks it how long it has been since the
 * previous one, and the comments move by that much.
 */
public class DanmakuClocker {
	private long lastFrame = 0;

	/** Ms since the previous call; 0 on the first. */
	public long update() {
		long now = System.currentTimeMillis();
		long interval = lastFrame == 0 ? 0 : now - lastFrame;
		lastFrame = now;
		return interval;
	}
}
