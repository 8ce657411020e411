/*
 * Stand-in for the old StickyListHeaders library (com.emilsjolander.components.stickylistheaders),
 * which Maven Central does not serve: an adapter that also gives each row's section header.
 */
package com.emilsjolander.components.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter {
	View getHeaderView(int position, View convertView, ViewGroup parent);

	long getHeaderId(int position);
}
