package com.gallano.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 视频截图: the picture of a topic's highlighted video link.
 */
public class SnapshotImageView extends ImageView {

	public SnapshotImageView(Context context) {
		super(context);
	}

	public SnapshotImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
