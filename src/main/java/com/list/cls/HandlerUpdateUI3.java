package com.list.cls;

/**
 * Holds the favourites list's adapter for image updates. Its images come through the image
 * loader, which refreshes the rows itself.
 */
public class HandlerUpdateUI3 {
	static FavoriteAdapter adapter;

	public static void setAdapter(FavoriteAdapter listAdapter) {
		adapter = listAdapter;
	}
}
