/*
 * Provides a SearchView whose requestFocus runs the framework request, then calls hideMagIcon, and
 * returns the framework's result unchanged. Because hideMagIcon's body is empty, focus behaves as
 * in SearchView.
 */
package com.gallano.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.SearchView;

/**
 * 搜索按钮View
 **/
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FyzbSearchView  extends SearchView {

    public FyzbSearchView(Context context) {
        super(context);
    }

    public FyzbSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void hideMagIcon(){
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        boolean ret = super.requestFocus(direction, previouslyFocusedRect);
        hideMagIcon();
        return ret;
    }

}
