/*
 * Runnable that ShareHandler.save posts to the TaskManager so ShareStore saves the image off the
 * caller's thread, with the callback passed on to the store.
 */
package com.norvivia.tools.net.task.handler;

import com.norvivia.tools.sdk.main.api.content.ShareCallback;
import com.norvivia.tools.sdk.main.api.content.ShareImage;
import com.norvivia.tools.sdk.main.support.store.ShareStore;

/**
 * 在任务线程中保存分享内容
 */
class SaveTask implements Runnable {

	final ShareHandler handler;
	
	final ShareImage content;
	final ShareCallback callback;
	
	SaveTask(ShareHandler handler, ShareImage content, ShareCallback callback) {
		this.handler = handler;
		this.content = content;
		this.callback = callback;
	}

	@Override
	public void run() {
		// Exceptions are swallowed here, after ShareHandler.save has already returned.
		try {
			ShareStore.getInstance(handler.context).save(content, callback);
		} catch(Throwable e) {
		}
	}
}
