package com.list.cls;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Views the AIR lists build in code.
 */
public class UIFactory {

	/** The "loading more" row at the foot of a paged list. */
	public static LinearLayout createFootView(Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER);
		layout.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		TextView text = new TextView(context);
		text.setText("正在加载...");
		layout.addView(text);
		return layout;
	}
}
