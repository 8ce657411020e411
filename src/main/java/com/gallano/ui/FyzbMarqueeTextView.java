/*
 * Makes a TextView that always reports itself focused, so behaviour that depends on focus, such as
 * a marquee ellipsize, runs without real focus.
 */
package com.gallano.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯TextView
 */
public class FyzbMarqueeTextView  extends TextView {
    public FyzbMarqueeTextView(Context context) {
        super(context);
    }

    public FyzbMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override  
    public boolean isFocused() {  
        return true;  
    } 
}
