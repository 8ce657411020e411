/*
 * Callback notified when a selection becomes empty, partial or full.
 */
package com.gallano.customplay;

public interface SelectedStateChangeCallBack {
	
	public void intoEmpty();//进入非选中状态
	public void intoHalf();//进入半选中状态
	public void intoFull();//进入全选中状态

}
