/*
 * Runnable that ShareHandler.load posts to stop the handler's bridge, ignoring any failure.
 */
package com.norvivia.tools.net.task.handler;

/**
 * 在任务线程中停止浏览器桥接
 */
class StopTask implements Runnable {
	
	final ShareHandler handler;

	StopTask(ShareHandler handler) {
		this.handler = handler;
	}
	
	@Override
	public void run() {
		try {
			handler.api.stop();
			
		} catch(Throwable e) {
		}
	}

}
