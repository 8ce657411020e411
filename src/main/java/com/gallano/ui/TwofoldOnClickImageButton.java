/*
 * An ImageButton that, on each performClick, runs a second click listener after the normal one, so
 * two handlers can react to the same click.
 */
package com.gallano.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

public class TwofoldOnClickImageButton extends ImageButton{

	public TwofoldOnClickImageButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public TwofoldOnClickImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TwofoldOnClickImageButton(Context context) {
		 super(context);
	}
	
	
	@Override
	public boolean performClick() {
		// The result reports the normal listener only; the second listener is called even when no
		// normal listener is set.
		boolean isClick = super.performClick();
		if (secoundOnClickListener!=null) {
			secoundOnClickListener.onClick(this);
		} 
		return isClick;
	}

	private View.OnClickListener secoundOnClickListener;

	public void setOnSecoundClickListener(View.OnClickListener l){
		secoundOnClickListener = l;
	}
}
