/*
 * Stand-in for libfifo's event hub (see FifoController): the kernel posts its events to the
 * handler the player puts here.
 */
package com.libfifo;

import android.os.Handler;

public class FifoEventHandler {
	private static final FifoEventHandler instance = new FifoEventHandler();

	public volatile Handler fifoHandler;

	public static FifoEventHandler getInstance() {
		return instance;
	}
}
