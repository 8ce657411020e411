/*
 * Serializable base that checks availability for a uid and creates a JsonResponse item for a task
 * id and uid.
 */
package com.norvivia.tools.net.task.model;

import com.norvivia.tools.net.task.handler.JsonResponse;

import java.io.Serializable;

public abstract class ResultTask<T extends JsonResponse> implements Serializable {

	public abstract boolean isAvailable(int uid);
	
	public abstract T createItem(int taskId, int uid);
	
}
