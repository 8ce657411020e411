/*
 * Callbacks a caller implements to hear when the ad is clicked, or its video is interrupted, fails
 * or completes.
 */
package com.gallano.fytpad;

public interface FyTpAdListener {
	/**
	 * 中插广告被点击事件
	 * */
	public void onVideoClicked();
	
	/**
	 * 视频播放中断事件
	 * */
	public void onVideoPlayInterrupt();
	
	/**
	 * 视频播放失败
	 * */
	public void onVideoPlayFail();
	
	/**
	 * 视频播放完成
	 * */
	public void onVideoPlayComplete();
}
