/*
 * Stand-in for the Letv CDE helper's connection callback (see com.letv.pp.func.CdeHelper).
 */
package com.letv.pp.listener;

public interface OnServiceConnectionListener {
	void onServiceConnected();

	void onServiceDisconnected();
}
