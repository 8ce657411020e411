/*
 * Stand-in for the old StickyListHeaders library's list (see StickyListHeadersAdapter): a ListView
 * that shows a section header above the first row of each section (rows keep their positions, so
 * clicks and selection are those of the adapter). The header does not stick at the top while
 * scrolling.
 */
package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class StickyListHeadersListView extends ListView {

	public StickyListHeadersListView(Context context) {
		super(context);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Whether the header stays fixed at the top; the stand-in's headers scroll with the rows. */
	public void fixHeaderView(boolean fix) {
	}

	/** As fixHeaderView. */
	public void setAreHeadersSticky(boolean sticky) {
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter instanceof StickyListHeadersAdapter
				? new HeaderAdapter((StickyListHeadersAdapter) adapter) : adapter);
	}

	private static class HeaderAdapter extends BaseAdapter {
		private final StickyListHeadersAdapter inner;

		HeaderAdapter(StickyListHeadersAdapter inner) {
			this.inner = inner;
			inner.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}
			});
		}

		@Override
		public int getCount() {
			return inner.getCount();
		}

		@Override
		public Object getItem(int position) {
			return inner.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return inner.getItemId(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout row = new LinearLayout(parent.getContext());
			row.setOrientation(LinearLayout.VERTICAL);
			if (position == 0 || inner.getHeaderId(position) != inner.getHeaderId(position - 1)) {
				row.addView(inner.getHeaderView(position, null, row));
			}
			row.addView(inner.getView(position, null, row));
			return row;
		}
	}
}
