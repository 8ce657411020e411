/*
 * Stand-in for the horizontal list view library (it.sephiroth hlistview, served only as an aar
 * with its own resources): a horizontal scroll row that shows one view per adapter item and
 * rebuilds them when the adapter's data changes.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HListView extends HorizontalScrollView {
	private final LinearLayout mRow;
	private ListAdapter mAdapter;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public HListView(Context context) {
		this(context, null);
	}

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRow = new LinearLayout(context);
		mRow.setOrientation(LinearLayout.HORIZONTAL);
		addView(mRow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(mObserver);
		fill();
	}

	public ListAdapter getAdapter() {
		return mAdapter;
	}

	/** Scrolls so that the item at position (clamped to the last one) is in view. */
	public void smoothScrollToPosition(int position) {
		int n = mRow.getChildCount();
		if (n > 0)
			smoothScrollTo(mRow.getChildAt(Math.max(0, Math.min(position, n - 1))).getLeft(), 0);
	}

	private void fill() {
		int n = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < n; i++) {
			View old = i < mRow.getChildCount() ? mRow.getChildAt(i) : null;
			View v = mAdapter.getView(i, old, mRow);
			if (v != old) {
				if (old != null)
					mRow.removeViewAt(i);
				if (v.getParent() != null)
					((android.view.ViewGroup) v.getParent()).removeView(v);
				mRow.addView(v, i);
			}
		}
		while (mRow.getChildCount() > n)
			mRow.removeViewAt(n);
	}
}
