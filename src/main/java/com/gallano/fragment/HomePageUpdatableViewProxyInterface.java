/*
 * Defines what each home page tab must provide: its view, data and banner refreshes, a scroll
 * reset and teardown.
 */
package com.gallano.fragment;

import android.view.View;

public interface HomePageUpdatableViewProxyInterface 
{
	public boolean updateData();
	public boolean updateBanner();
	public void clearScrollState();
	public void destory();
	public void stopADBanner();
	
	public View getContentView();
}
