/*
 * Notifies a listener when the custom play list has no entries left.
 */
package com.gallano.customplay;

public interface EmptyListCallBack {
	/**
	 * 自定义播放列表变空
	 */
	void IntoEmpty();
}
