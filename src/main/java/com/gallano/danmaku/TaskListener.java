/*
 * Callback with one no-argument ready notification.
 */
package com.gallano.danmaku;

public interface TaskListener {
	void ready();
}
