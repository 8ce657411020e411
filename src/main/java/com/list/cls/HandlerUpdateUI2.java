package com.list.cls;

/**
 * Holds the search list's adapter for image updates. Its images come through the image loader,
 * which refreshes the rows itself.
 */
public class HandlerUpdateUI2 {
	static MySimpleAdapter adapter;

	public static void setAdapter(MySimpleAdapter listAdapter) {
		adapter = listAdapter;
	}
}
