/*
 * Draws one dot per page in a centred row, filling the current page's dot and outlining the rest.
 * setTotalPage changes the count, keeps the current page in range and requests a new layout,
 * because the measured width depends on the count. setCurrentPage wraps the index and redraws only
 * when the page changes.
 */
package com.gallano.ui;

import air.fyzb3.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicatorView extends View {
	
	/**
	 * -1 means no dot is highlighted until setCurrentPage is called.
	 */
	private int mCurrentPage = -1;
	private int mTotalPage = 1;
	private int dotsize  = 10;
	private int space = 8;
	private int dot_selected;
	private int dot_unselected;
	private int dot_border;
	public PageIndicatorView(Context context) {
		super(context);
		dotsize = context.getResources().getDimensionPixelSize(R.dimen.home_banner_dot_size);
		space = context.getResources().getDimensionPixelSize(R.dimen.home_banner_dot_space);
		dot_selected = context.getResources().getColor(R.color.fyzb_color_Banner_dot_selected);
		dot_unselected = context.getResources().getColor(R.color.fyzb_color_Banner_dot_unselected);
		dot_border = context.getResources().getColor(R.color.fyzb_color_Banner_dot_border);
	}
	
	public PageIndicatorView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		dotsize = context.getResources().getDimensionPixelSize(R.dimen.home_banner_dot_size);
		space = context.getResources().getDimensionPixelSize(R.dimen.home_banner_dot_space);
		dot_selected = context.getResources().getColor(R.color.fyzb_color_Banner_dot_selected);
		dot_unselected = context.getResources().getColor(R.color.fyzb_color_Banner_dot_unselected);
		dot_border = context.getResources().getColor(R.color.fyzb_color_Banner_dot_border);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
		// Ignores the parent's constraints; width is one dot plus one gap per page, and height is
		// twice the dot size.
		setMeasuredDimension(mTotalPage*(dotsize+space), dotsize*2);
	}
	
	public void setTotalPage(int nPageNum)
	{
		mTotalPage = nPageNum;
		if(mCurrentPage >= mTotalPage)
		{
			// Example: dropping from 5 pages to 3 while on page 4 moves the current page to 2.
			mCurrentPage = mTotalPage -1;
		}
		requestLayout();
		postInvalidate();
	}
	
	public int getCurrentPage()
	{
		return mCurrentPage;
	}
	
	public void setCurrentPage(int nPageIndex)
	{
		// Wraps indices past the end, e.g. 5 with 3 pages gives page 2. A count of 0 makes this
		// integer modulo throw ArithmeticException, and a negative index stays negative, so no dot
		// is filled.
		int nPage = nPageIndex%mTotalPage;
		if(mCurrentPage != nPage)
		{
			mCurrentPage = nPage;
			invalidate();
		}
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(dot_unselected);
		Rect r = new Rect();
		getDrawingRect(r);
		// Example: 3 pages with dot 10 and space 8 give a row of 46 in a measured width of 54, so
		// drawing starts at x 4.
		int startX = (r.width() - (dotsize * mTotalPage + space * (mTotalPage-1)))/2;
		int startY = (r.height() - dotsize)/2;
		
		for(int i = 0; i < mTotalPage; ++i)
		{
			Rect r1 = new Rect();
			if(i == mCurrentPage)   // 当前页面
			{
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(dot_selected);
				
				r1.left = startX;
				r1.top = startY;
				r1.right = startX + dotsize;
				r1.bottom = startY + dotsize;
				canvas.drawCircle((r1.left + r1.right)/2,(r1.top + r1.bottom)/2 , dotsize/2, paint);
			}
			else
			{
				// Other pages are drawn as outlines in the border colour.
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(dot_border);

				r1.left = startX;
				r1.top = startY;
				r1.right = startX + dotsize;
				r1.bottom = startY + dotsize;
				canvas.drawCircle((r1.left + r1.right)/2,(r1.top + r1.bottom)/2 , dotsize/2, paint);
			}
			// Advance by one dot plus one gap.
			startX += dotsize + space;
		}
	}
}
