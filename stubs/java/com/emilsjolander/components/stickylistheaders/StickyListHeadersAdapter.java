/*
 * Stand-in for the StickyListHeaders library's adapter type (its 1.x package is not served by
 * Maven Central): a ListAdapter that also gives each item's header view and header id.
 */
package com.emilsjolander.components.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter {
	View getHeaderView(int position, View convertView, ViewGroup parent);

	long getHeaderId(int position);
}
