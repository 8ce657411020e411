/*
 * Measures its children as one row of equal grid cells. onMeasure subtracts padding and the gaps
 * between columns from the width and splits the rest evenly across mColumn cells. When an aspect
 * ratio is set, each cell is given width divided by the ratio as an exact height. The row's height
 * is the first child's measured height plus the vertical space. The setters only store values and
 * do not request a layout, so they take effect at the next measure pass.
 */
package com.gallano.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class GridRowLayout extends LinearLayout {
    /**
     * Number of cells the width is split into; must be at least 1, since onMeasure and
     * setChildrenSpace both divide by it.
     */
    private int mColumn = 1;
    /**
     * Cell width divided by cell height; 0 means no fixed ratio.
     */
    private float mAspectRatio = 0;
    private int mHorizontalSpace = 0;
    private int mVerticalSpace = 0;

    public GridRowLayout(Context context) {
        super(context);
    }

    public GridRowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int width_mode = MeasureSpec.getMode(widthMeasureSpec);
        int height_mode = MeasureSpec.getMode(heightMeasureSpec);

        // Example: width 1000, padding 20 on each side, 3 columns, spacing 10 gives 960 - 20 =
        // 940, so each child gets 313 wide (940 / 3, remainder dropped). With ratio 1.5 its height
        // is 208.
        int totalWidth = (width - paddingLeft - paddingRight) - mHorizontalSpace
                * (mColumn - 1);

        int childMaxWidth = totalWidth / mColumn;
        int childMaxHeight = height;
        if (mAspectRatio != 0) {
            childMaxHeight = (int) (childMaxWidth / mAspectRatio);
            // Forcing EXACTLY makes every child take width / ratio as its height, whatever the
            // parent's height mode. Without a ratio, the parent's height is passed with its mode.
            height_mode = MeasureSpec.EXACTLY;
        }
        int childWidthSpec = MeasureSpec.makeMeasureSpec(childMaxWidth,
                width_mode);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(childMaxHeight,
                height_mode);
        for (int i = 0; i < getChildCount(); i++) {
            View childView = this.getChildAt(i);
            childView.measure(childWidthSpec, childHeightSpec);
        }

        // Only the first child sets the row height, so the row needs at least one child and its
        // children are expected to share one height.
        int maxHeight = this.getChildAt(0).getMeasuredHeight();
        maxHeight = maxHeight + mVerticalSpace;
        // Margins are written after the children were measured, so the widths above do not
        // subtract them; LinearLayout places the children using them.
        setChildrenSpace();
        setMeasuredDimension(width, maxHeight);
    }

    /**
     * Turns the column spacing into margins: the first child gets a right margin, the last a left
     * margin, and middle ones half on each side. Example: spacing 10 with 3 columns totals 20,
     * averaging 6 (20 / 3); the first gets right 6, the middle 3 and 3, the last left 6.
     */
    private void setChildrenSpace() {
        int totoalHorizontalSpace = mHorizontalSpace * (mColumn - 1);
        int avgHorizontalSpace = totoalHorizontalSpace / mColumn;
        for (int i = 0; i < this.getChildCount(); i++) {
            View childView = this.getChildAt(i);
            LayoutParams lp = (LayoutParams) childView.getLayoutParams();

            // With zero spacing, margins already on the children are kept as they are.
            if (mHorizontalSpace != 0) {
                if (i == 0) {
                    lp.rightMargin = avgHorizontalSpace;
                } else if (i == this.getChildCount() - 1) {
                    lp.leftMargin = avgHorizontalSpace;
                } else {
                    lp.leftMargin = avgHorizontalSpace / 2;
                    lp.rightMargin = avgHorizontalSpace / 2;
                }
            }

            childView.setLayoutParams(lp);
        }
    }

    public void setColumn(int column) {
        this.mColumn = column;
    }

    public void setAspectRatio(float ratio) {
        this.mAspectRatio = ratio;
    }

    public void setHorizontalSpace(int horizontalSpace) {
        mHorizontalSpace = horizontalSpace;
    }

    public void setVerticalSpace(int verticalSpace) {
        mVerticalSpace = verticalSpace;
    }
}
