/*
 * Measures and draws chat messages onto a Canvas. measure must run first: it fixes each chat's
 * width, height and name width using a monospace paint built per chat. drawDanmaku then either
 * blits a cached bitmap, asking the cache manager to build one if absent, or draws the tinted name
 * box and text directly. Static paints and flags are shared by all instances, and each constructor
 * call reloads the shadow setting into the static isShadow.
 */
package com.gallano.danmaku;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.gallano.util.GlobalConfig;
import com.gallano.util.StringUtils;

public class DanmakuDisplayer {
	private Paint mPaint = null;
	public static boolean ANTI_ALIAS = true;
	public static boolean isShadow = false;
	public static boolean isDrawingCache=true;
	private static Paint ALPHA_STATICPAINT = new Paint();
	public static Paint manStaticPaint;
	public static Paint womanStaticPaint;
	public static TextPaint STATICPAINT = new TextPaint();
	public Canvas canvas;
	public int width;
	public int height;
	public DanmakuDrawingCacheManager mDanmakuDrawingCacheManager=null;

	public DanmakuDisplayer() {
		mPaint = new Paint();
		mPaint.setColor(0x66ff0000);
		isShadow = GlobalConfig.instance().getFyzbSettings().isDanmaku_enableShadow();
		if (isDrawingCache){
			ActivityManager manager = (ActivityManager) GlobalConfig.instance().getApplicationContext().getSystemService(
				    Context.ACTIVITY_SERVICE);
			// With a memory class of 64 the budget is 1024*1024*64/3 = 22369621, as integer
			// division drops the remainder.
			int memClass = manager.getMemoryClass();
			// cache budget: a third of the app's memory class
			mDanmakuDrawingCacheManager=new DanmakuDrawingCacheManager((1024*1024*memClass)/3);		
		}
	}

	/**
	 * Builds a fresh paint on each call so every chat's own size and color apply; the shadow is
	 * set or cleared from the static isShadow flag.
	 */
	private static TextPaint getPaint(DanmakuChat danmaku) {
		TextPaint aPaint = new TextPaint();
		aPaint.setTextSize(danmaku.textSize);
		aPaint.setColor(danmaku.textColor);
		aPaint.setTypeface(Typeface.MONOSPACE);
		aPaint.setAntiAlias(ANTI_ALIAS);
		if (isShadow) {
			aPaint.setShadowLayer(2, 2, 2, Color.BLACK);
		} else
			aPaint.clearShadowLayer();
		return aPaint;
	}

	static {
		STATICPAINT.setColor(0xffffffff);
		STATICPAINT.setTextSize(80F);
		manStaticPaint = new Paint();
		manStaticPaint.setColor(0x7F66CCFF);
		womanStaticPaint = new Paint();
		womanStaticPaint.setColor(0x7FFF66CC);
	}

	/**
	 * The full width covers "name:text" while nameWidth covers only the name, so for name "Bo" and
	 * text "hi" the box drawn later spans just "Bo". Height depends only on the paint, so chats of
	 * the same text size get the same height.
	 */
	public void measure(DanmakuChat danmaku) {
		float[] widthAndHeight;
		TextPaint aPaint = getPaint(danmaku);
		if (!StringUtils.isEmpty(danmaku.nickName)) {
			widthAndHeight = calcPaintWH(
					danmaku.nickName + ":" + danmaku.chatText, aPaint);
			danmaku.nameWidth = aPaint.measureText(danmaku.nickName);
		} else {
			widthAndHeight = calcPaintWH(danmaku.chatText, aPaint);
			danmaku.nameWidth = 0;
		}
		danmaku.width = widthAndHeight[0];
		danmaku.height = widthAndHeight[1];
	}

	private float[] calcPaintWH(String text, TextPaint aPaint) {
		Paint.FontMetrics fontMetrics = aPaint.getFontMetrics();
		float maxwidth = aPaint.measureText(text);
		// ascent is negative, so with ascent -10 and descent 3 the height is 13.
		float maxheight = fontMetrics.descent - fontMetrics.ascent;
		float[] widthAndHeight = new float[2];
		widthAndHeight[0] = maxwidth;
		widthAndHeight[1] = maxheight;
		return widthAndHeight;
	}

	/**
	 * width and height keep their previous values when the canvas is null.
	 */
	public void update(Canvas canvas) {
		this.canvas = canvas;
		if (this.canvas != null) {
			this.width = this.canvas.getWidth();
			this.height = this.canvas.getHeight();
		}

	}

	public void drawDanmaku(DanmakuChat danmaku,Canvas canvas){
		
		if (isDrawingCache){
			if(danmaku.drawingCache==null){
				// If the build does not succeed, nothing is drawn for this chat on this call.
				if(mDanmakuDrawingCacheManager.BuildDrawingCache(danmaku))
					canvas.drawBitmap(danmaku.drawingCache, danmaku.x, danmaku.y, ALPHA_STATICPAINT);
			}
			else
				canvas.drawBitmap(danmaku.drawingCache, danmaku.x, danmaku.y, ALPHA_STATICPAINT);
		}
		else{
			TextPaint aPaint = getPaint(danmaku);
			float x=danmaku.x;
			float y=danmaku.y;
			switch (danmaku.sex) {
			case -1:
				// The box spans the name only and stops one pixel short of the chat's height.
				canvas.drawRect(x, y, x + danmaku.nameWidth,
						y + danmaku.height - 1, manStaticPaint);
				break;
			case 1:
				canvas.drawRect(x, y, x + danmaku.nameWidth,
						y + danmaku.height - 1, womanStaticPaint);
				break;
			default:
				break;
			}
			// The baseline is y minus ascent, so the text's top sits at y: with ascent -10 and y
			// 50 the baseline is at 60.
			if (StringUtils.isEmpty(danmaku.nickName))
				canvas.drawText(danmaku.chatText, x, y
						- aPaint.ascent(), aPaint);
			else
				canvas.drawText(danmaku.nickName + ":" + danmaku.chatText, x,
						y - aPaint.ascent(), aPaint);
		}
	}

	/**
	 * Draws like the direct path but with the chat's top-left at (0,0), so the result can be
	 * placed at x/y later.
	 */
	public static void drawDanmakuCache(DanmakuChat danmaku, Canvas canvas) {
		TextPaint aPaint = getPaint(danmaku);
		switch (danmaku.sex) {
		case -1:
			canvas.drawRect(0, 0, danmaku.nameWidth, danmaku.height - 1,
					manStaticPaint);
			break;
		case 1:
			canvas.drawRect(0, 0, danmaku.nameWidth, danmaku.height - 1,
					womanStaticPaint);
			break;
		default:
			break;
		}
		if (StringUtils.isEmpty(danmaku.nickName))
			canvas.drawText(danmaku.chatText, 0, -aPaint.ascent(), aPaint);
		else
			canvas.drawText(danmaku.nickName + ":" + danmaku.chatText, 0,
					-aPaint.ascent(), aPaint);
	}
	
	public void clear() {
		mDanmakuDrawingCacheManager=null;
	}
}
