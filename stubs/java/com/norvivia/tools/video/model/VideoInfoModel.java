/*
 * Stand-in for the Youmi video-ad SDK, an ad service that is not rebuilt here: one app that a
 * video ad offers.
 */
package com.norvivia.tools.video.model;

public class VideoInfoModel {
	public int id;
	public String name;
	public String icon;
	public boolean isDownloadComplete;
}
