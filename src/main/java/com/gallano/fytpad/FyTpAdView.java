package com.gallano.fytpad;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.gallano.coolapp.CoolAppDownloadManager;

/**
 * A video ad for a cool app: plays the material's video over its main picture, which stays
 * when the video ends or fails. A tap installs the app when it is downloaded, else downloads it
 * (placement 8, "tpvideo").
 */
public class FyTpAdView extends FrameLayout {

	public FyTpAdView(final Activity activity, final FyTpAdManager.FyTpAdMaterial material) {
		super(activity);
		final ImageView picture = new ImageView(activity);
		picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
		picture.setImageBitmap(BitmapFactory.decodeFile(material.mainPicPath));
		final VideoView video = new VideoView(activity);
		addView(picture, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(video, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				video.setVisibility(View.GONE);
			}
		});
		video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				video.setVisibility(View.GONE);
				return true;
			}
		});
		video.setVideoPath(material.videoPath);
		video.start();
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (material.coolApp.getDownload() > 0) {
					CoolAppDownloadManager.getInstance().installApp(material.coolApp);
				} else {
					CoolAppDownloadManager.getInstance().downloadApp(material.coolApp, 8, activity);
				}
			}
		});
	}
}
