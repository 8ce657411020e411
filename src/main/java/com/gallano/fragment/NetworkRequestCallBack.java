/*
 * Callbacks for the start, finish, error and unreachable-network outcomes of a network task.
 */
package com.gallano.fragment;

public interface NetworkRequestCallBack {
	void onWorkStart();
	void onWorkFinish();
	void onErrorHappen();
	void onNetworkUnreachable();
}
