package com.gallano.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.gallano.postbar.PostbarPhotoManager;

/**
 * Shows the MediaStore thumbnail of a photo (turned upright from its EXIF), loaded off the UI
 * thread. A view reused for another photo before the load ends shows only the later one.
 */
public class ThumbnailImageView extends ImageView {
	private int origId = -1;

	public ThumbnailImageView(Context context) {
		super(context);
	}

	public ThumbnailImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageOrigId(final int origId, final String path) {
		if (this.origId == origId) {
			return;
		}
		this.origId = origId;
		setImageDrawable(null);
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = PostbarPhotoManager.instance().getThumbnailByPhotoId(origId, path);
				} catch (Exception e) {
				}
				final Bitmap thumbnail = bitmap;
				post(new Runnable() {
					@Override
					public void run() {
						if (ThumbnailImageView.this.origId == origId && thumbnail != null) {
							setImageBitmap(thumbnail);
						}
					}
				});
			}
		}.start();
	}
}
