/*
 * Draws a translucent orange band along the top-left to bottom-right diagonal, lying above that
 * diagonal, with the label written along it in white at 45 degrees. setText replaces the label and
 * redraws, and a null label draws nothing. Every constructor reads the text size from a dimension
 * resource.
 */
package com.gallano.ui;

import air.fyzb3.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

public class OffcutView extends View
{
	private String Text="未知";
	/**
	 * Fraction of the top edge the band covers; its outer edge runs from 0.7w on the top edge to
	 * 0.3h down the right side.
	 */
	private float bandWidth = 0.7f;
	private int textSize  = 22;
	public OffcutView(Context context) {
		super(context);
		textSize = context.getResources().getDimensionPixelSize(R.dimen.home_offcut_textsize);
	}
	
	public OffcutView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		textSize = context.getResources().getDimensionPixelSize(R.dimen.home_offcut_textsize);
	}
	
	public OffcutView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		textSize = context.getResources().getDimensionPixelSize(R.dimen.home_offcut_textsize);
	}


	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas)
	{
		if(Text == null)
		{
			return;
		}
			 int w = canvas.getWidth(); 
			 int h = canvas.getHeight(); 
			 
			 Paint paint = new Paint(); 
			 paint.setAntiAlias(true); //消除锯齿 
			 paint.setStyle(Paint.Style.FILL);
			 paint.setColor(Color.argb(200, 241, 143, 48));
			 
			 Path path = new Path();
			 path.moveTo(0, 0);
			 path.lineTo(w*bandWidth, 0);
			 path.lineTo(w, h*(1-bandWidth));
			 path.lineTo(w, h);
			 path.close();
			 
			 TextPaint tp = new TextPaint();
			 tp.setColor(Color.argb(255, 255, 255, 255));
			 tp.setTextSize(textSize);

				 Paint.FontMetrics fm = tp.getFontMetrics();
			 canvas.drawPath(path, paint);
			 canvas.save();
			 /*文字沿45度斜带居中绘制：先求斜带中线对应的baseline位置，再旋转画布*/  
			 float x, y;  
			 // 0.707 and 1.414 are 1/√2 and √2. For a square view, y is the band's width measured
			 // across the diagonal. The baseline goes halfway between the diagonal and that edge,
			 // shifted by the negative ascent so the glyphs sit centred. x centres the text along
			 // the diagonal length w·1.414.
			 y = bandWidth*w*0.707f;  
			 y -= (y - fm.ascent)/2;
			 x = (float) ((w * 1.414 - tp.measureText(Text)) /2.0);
			 // Rotating about the origin lines the x axis up with the diagonal, so a negative y
			 // lands inside the band.
			 canvas.rotate(45);
			 canvas.drawText(Text, x, -y,tp );
			 
			 canvas.restore();
	}
	
	
	public void setText(String str)
	{
		Text = str;
		invalidate();
	}
}
