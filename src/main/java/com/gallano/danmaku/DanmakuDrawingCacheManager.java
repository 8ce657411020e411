package com.gallano.danmaku;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Draws each comment once into its own bitmap (DanmakuChat.drawingCache) while the bitmaps on
 * screen stay within a memory budget. Memory is counted in pixels, as DanmakuManager gives back
 * (DelMemory) what the comments leaving the screen held.
 */
public class DanmakuDrawingCacheManager {
	private static final int BYTES_PER_PIXEL = 4; // ARGB_8888
	private final int maxPixels;
	private int usedPixels = 0;

	public DanmakuDrawingCacheManager(int maxBytes) {
		maxPixels = maxBytes / BYTES_PER_PIXEL;
	}

	/** False when the comment has no size yet or its bitmap would exceed the budget. */
	public synchronized boolean BuildDrawingCache(DanmakuChat danmaku) {
		int w = (int) Math.ceil(danmaku.width);
		int h = (int) Math.ceil(danmaku.height);
		if (w <= 0 || h <= 0 || usedPixels + w * h > maxPixels) {
			return false;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		DanmakuDisplayer.drawDanmakuCache(danmaku, new Canvas(bitmap));
		danmaku.drawingCache = bitmap;
		usedPixels += w * h;
		return true;
	}

	public synchronized void DelMemory(int pixels) {
		usedPixels -= pixels;
	}
}
