/*
 * Callback pair marking the start and end of a client update check.
 */
package com.gallano.activity;

public interface CheckClientUpdateCallBack {
	public void onCheckStart();

	public void onCheckComplete();
}
