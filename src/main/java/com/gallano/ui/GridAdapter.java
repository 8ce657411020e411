package com.gallano.ui;

import air.fyzb3.R;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Wraps an item adapter and shows it as rows of mColumns cells, so list positions are row indexes
 * and the wrapped adapter's positions are item indexes (StickyListHeadersGridAdapter without the
 * sections).
 */
public class GridAdapter<T extends ListAdapter> extends BaseAdapter implements View.OnClickListener,
		View.OnLongClickListener {

	protected T mAdapter = null;

	private Context mContext;

	private int mColumns = 1;

	// 水平间距
	private int mHorizontalSpace;

	private int mPaddingLeft = 0;

	private int mPaddingRight = 0;

	private OnGridItemClickListener mGridListener;

	private OnGridItemLongClickListener mGridLongListener;

	public GridAdapter(Context context, T adapter) {
		mContext = context;
		mAdapter = adapter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (mColumns == 1) {
			View rootView = mAdapter.getView(position, convertView, parent);
			setListenersIfNeed(rootView, position, position);
			return rootView;
		}
		ViewGroup root;
		if (convertView instanceof ViewGroup) { // 可以复用
			root = (ViewGroup) convertView;
		} else {
			GridRowLayout row = new GridRowLayout(mContext);
			row.setColumn(mColumns);
			row.setHorizontalSpace(mHorizontalSpace);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			root = row;
		}
		root.setPadding(mPaddingLeft, 0, mPaddingRight, 0);
		return bindView(root, position);
	}

	/** Fills row pos with items mColumns*pos up to mColumns*pos+mColumns-1. */
	protected ViewGroup bindView(ViewGroup root, int pos) {
		int count = mAdapter.getCount();
		int childCount = root.getChildCount();
		for (int i = 0; i < mColumns; i++) {
			int index = mColumns * pos + i;
			if (index >= count) { // 下面的已经没有数据了
				// drops the cells a longer recycled row still holds
				while (root.getChildCount() > i) {
					root.removeViewAt(root.getChildCount() - 1);
				}
				break;
			}
			View child = mAdapter.getView(index, root.getChildAt(i), root);
			setListenersIfNeed(child, pos, index);
			// a row of exactly mColumns cells is reused in place; any other is rebuilt
			if (childCount != mColumns) {
				if (i == 0 && childCount != 0) {
					root.removeAllViews();
				}
				child.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				child.setFocusable(true);
				child.setClickable(true);
				if (child instanceof ViewGroup) {
					((ViewGroup) child).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				}
				root.addView(child);
			}
		}
		return root;
	}

	private void setListenersIfNeed(View child, int pos, int realPos) {
		if (mGridListener != null) {
			child.setOnClickListener(this);
		}
		if (mGridLongListener != null) {
			child.setOnLongClickListener(this);
		}
		child.setTag(R.id.gridadpter_pos, pos);
		child.setTag(R.id.gridadpter_realPos, realPos);
	}

	public void setOnItemClickListener(OnGridItemClickListener listener) {
		mGridListener = listener;
	}

	public void setOnItemLongClickListener(OnGridItemLongClickListener listener) {
		mGridLongListener = listener;
	}

	public void setNumColumns(int columns) {
		mColumns = columns;
	}

	/** Rows are rounded up so a partial last row still shows. */
	@Override
	public int getCount() {
		return (int) Math.ceil((double) mAdapter.getCount() / mColumns);
	}

	@Override
	public Object getItem(int position) {
		return mAdapter.getItem(position * mColumns);
	}

	@Override
	public long getItemId(int position) {
		return mAdapter.getItemId(position * mColumns);
	}

	/** Observers go straight to the wrapped adapter, so its change notifications refresh this list. */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mAdapter.unregisterDataSetObserver(observer);
	}

	@Override
	public void onClick(View v) {
		if (mGridListener != null) {
			mGridListener.onItemClick((Integer) v.getTag(R.id.gridadpter_pos), (Integer) v.getTag(R.id.gridadpter_realPos));
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if (mGridLongListener != null) {
			mGridLongListener.onItemLongClick((Integer) v.getTag(R.id.gridadpter_pos),
					(Integer) v.getTag(R.id.gridadpter_realPos));
		}
		return true;
	}

	public interface OnGridItemClickListener {
		public void onItemClick(int pos, int realPos);
	}

	public interface OnGridItemLongClickListener {
		public void onItemLongClick(int pos, int realPos);
	}

	public void setHorizontalSpace(int horizontalSpace) {
		mHorizontalSpace = horizontalSpace;
	}

	public void setPaddingLeft(int paddingLeft) {
		mPaddingLeft = paddingLeft;
	}

	public void setPaddingRight(int paddingRight) {
		mPaddingRight = paddingRight;
	}
}
