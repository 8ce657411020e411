package com.gallano.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView with header views above its cells. Each header takes a whole row: its first cell
 * holds the header at the grid's full width, the other cells of the row are empty. Header rows
 * report item id -1 to the click listeners; the cells of the adapter keep its positions and ids.
 */
public class HeaderGridView extends GridView {
	private final ArrayList<View> headers = new ArrayList<View>();
	/** Set by the layout's numColumns (during the super constructor, so not initialised here). */
	private int columns;

	public HeaderGridView(Context context) {
		super(context);
	}

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Must be called before setAdapter. */
	public void addHeaderView(View header) {
		headers.add(header);
	}

	@Override
	public void setNumColumns(int numColumns) {
		super.setNumColumns(numColumns);
		columns = numColumns;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(headers.isEmpty() ? adapter : new HeaderAdapter(adapter));
	}

	private int columns() {
		return columns > 0 ? columns : 1;
	}

	/** The adapter with one row of cells per header in front of it. */
	private class HeaderAdapter extends BaseAdapter {
		private final ListAdapter inner;

		HeaderAdapter(ListAdapter inner) {
			this.inner = inner;
			inner.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		private int headerCells() {
			return headers.size() * columns();
		}

		@Override
		public int getCount() {
			return headerCells() + inner.getCount();
		}

		@Override
		public Object getItem(int position) {
			return position < headerCells() ? null : inner.getItem(position - headerCells());
		}

		@Override
		public long getItemId(int position) {
			return position < headerCells() ? -1 : inner.getItemId(position - headerCells());
		}

		@Override
		public boolean hasStableIds() {
			return inner.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return inner.getViewTypeCount() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			// header cells are not recycled as cells of the adapter
			return position < headerCells() ? inner.getViewTypeCount() : inner.getItemViewType(position - headerCells());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position >= headerCells()) {
				return inner.getView(position - headerCells(), convertView, parent);
			}
			FullWidthCell cell = new FullWidthCell(parent.getContext());
			if (position % columns() == 0) {
				View header = headers.get(position / columns());
				if (header.getParent() != null) {
					((ViewGroup) header.getParent()).removeView(header);
				}
				cell.addView(header);
			} else {
				// an empty cell beside the header, as tall as it
				cell.setVisibility(INVISIBLE);
				cell.beside = headers.get(position / columns());
			}
			return cell;
		}
	}

	/** A header's cell: measured at the grid's full width, so the header spans the row. */
	private class FullWidthCell extends FrameLayout {
		/** For an empty cell: the header beside it, whose cell gives the height. */
		View beside;

		FullWidthCell(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
					- HeaderGridView.this.getPaddingRight();
			if (beside != null) {
				View headerCell = (View) beside.getParent();
				setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
						headerCell == null ? 0 : headerCell.getMeasuredHeight());
				return;
			}
			super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}
}
