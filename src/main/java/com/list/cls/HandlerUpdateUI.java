package com.list.cls;

import android.os.Handler;
import android.os.Looper;

/**
 * Refreshes the list whose images DownLoadImgTaskController downloads, on the main thread.
 */
public class HandlerUpdateUI {
	private static MySimpleAdapter adapter;
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void setAdapter(MySimpleAdapter listAdapter) {
		adapter = listAdapter;
	}

	public static void notifyChange() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
}
