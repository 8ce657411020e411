/*
 * Draws a list of danmaku chats onto a canvas through one DanmakuDisplayer sized to the view,
 * measuring each chat only when its width is still -1 before drawing it.
 */
package com.gallano.danmaku;

import android.graphics.Canvas;

import java.util.LinkedList;

public class DrawTask {

	private DanmakuClocker mclocker;
	public DanmakuDisplayer mDisplayer = new DanmakuDisplayer();

	public DrawTask(DanmakuClocker clocker,int viewW,int viewH) {
		mDisplayer.width = viewW;
		mDisplayer.height = viewH;
		mclocker = clocker;
	}

	public void draw(Canvas canvas,LinkedList<DanmakuChat> showDanmakus) {
		drawDanmakus(canvas, showDanmakus, mclocker);
	}

	protected void drawDanmakus(Canvas canvas,LinkedList<DanmakuChat> showDanmakus, DanmakuClocker clocker) {
		// Holding the list's lock keeps other code that synchronizes on it from changing the list
		// mid-iteration.
		synchronized (showDanmakus) {
			for (DanmakuChat baseDanmaku : showDanmakus) {
				if (baseDanmaku.width == -1) {
					baseDanmaku.measure(mDisplayer);
				}
				mDisplayer.drawDanmaku(baseDanmaku, canvas);
			}
		}
	}
}
