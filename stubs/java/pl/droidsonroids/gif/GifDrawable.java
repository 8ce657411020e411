/*
 * Stand-in for android-gif-drawable's GifDrawable (its native decoder is not available here): the
 * GIF's first frame, decoded by the platform, as a still picture.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable {

	public GifDrawable(String filePath) throws IOException {
		super(Resources.getSystem(), decode(filePath));
	}

	private static Bitmap decode(String filePath) throws IOException {
		Bitmap b = filePath == null ? null : BitmapFactory.decodeFile(filePath);
		if (b == null)
			throw new IOException("cannot decode " + filePath);
		return b;
	}

	public void recycle() {
		getBitmap().recycle();
	}
}
