/*
 * Shows the shared sub layout with its text view set to a fixed string, resolving both ids through
 * FyzbMainActivity2's context.
 */
package com.pelsarix;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.app.anenativeapp.FyzbMainActivity2;

public class T2Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(FyzbMainActivity2.freContext.getResourceId("layout.sub"));
		TextView tv = (TextView)findViewById(FyzbMainActivity2.freContext.getResourceId("id.tv_show"));
		tv.setText("2222222");
	}

}
