/*
 * Given to JSON handlers to report a status and run a task.
 */
package com.norvivia.tools.net.task.handler;

import com.norvivia.tools.sdk.main.api.ResultCode;

public interface TaskExecutor {

	public ResultCode getStatus();
	
	public boolean execute(Runnable task);
}
