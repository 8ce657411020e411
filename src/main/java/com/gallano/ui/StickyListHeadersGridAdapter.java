/*
 * Shows the items of a StickyListHeadersAdapter in rows of mColumns cells, and passes headers and
 * section indexing through to it. Each list position is a row: convertToNearbyRealPos maps a row
 * to the wrapped adapter's first item in that row, and convertToPos maps an item back to its row.
 * Both take account of section starts that must open a new row (specialSectionPosition). getView
 * returns the wrapped view for one column, or builds a row through bindGridView and bindView. Each
 * cell carries its row and item index as view tags, and onClick and onLongClick read them back for
 * the grid listeners.
 */
package com.gallano.ui;

import air.fyzb3.R;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;

public class StickyListHeadersGridAdapter<T extends StickyListHeadersAdapter> extends BaseAdapter implements
        View.OnClickListener, View.OnLongClickListener, StickyListHeadersAdapter, SectionIndexer {

    /**
     * Wrapped adapter; "real" positions are indices into it, and plain positions are rows.
     */
    protected T mAdapter = null;

    private Context mContext;

    /**
     * Cells per row; with 1, rows and items match and getView passes the wrapped views through.
     */
    private int mColumns = 1;

    // 水平间距
    private int mHorizontalSpace;

    // 垂直间距
    private int mVerticalSpace;

    // 上padding
    private int mPaddingTop = 0;

    // 下padding
    private int mPaddingBottom = 0;

    // 左padding
    private int mPaddingLeft = 0;

    // 右padding
    private int mPaddingRight = 0;

    private OnGridItemClickListener mGridListener;

    private OnGridItemLongClickListener mGridLongListener;
    /**
     * Width and height of the aspect ratio given to new rows; used only when both are nonzero.
     */
    private float mScaleWidth;
    private float mScaleHeight;
    /**
     * Milliseconds within which a further long click is swallowed.
     */
    private static final long MIN_LONG_CLICK_INTERVAL = 1500;
    private long lastLongClickTime = 0;

    public StickyListHeadersGridAdapter(Context context, T adapter) {
        super();
        mContext = context;
        mAdapter = adapter;
        // mColumns is still 1 here, so this returns without building anything; the table is filled
        // once setNumColumns sets more columns.
        if (mAdapter instanceof SectionIndexer) {
            initSpecialSectionPosition();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View rootView;
        // With one column the row position equals the item position, so both tags get the same
        // value.
        if (mColumns == 1) {

            rootView = mAdapter.getView(position, convertView, parent);

            setOnItemClickListenerIfNeed(rootView, position, position);

            setOnItemLongClickListenerIfNeed(rootView, position, position);

        } else {
            rootView = bindGridView(position, convertView, parent);
        }
        return rootView;
    }

    protected View bindGridView(int position, View convertView, ViewGroup parent) {
        ViewGroup root;
        // Any ViewGroup is reused as a row; a new row is made neither clickable nor focusable, so
        // clicks and focus go to its cells.
        if (convertView != null && convertView instanceof ViewGroup) { // 可以复用
            root = (ViewGroup) convertView;
        } else { // 不可以复用
            root = createRoot(position);
            root.setClickable(false);
            root.setFocusable(false);
        }

        // 先处理padding
        root.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
        
        // Padding is set on every bind, so padding setters called after a row was created still
        // take effect.
        return bindView(root, position);
    }

    /**
     * Fills row pos with up to mColumns items from the row's first item, ending early at a section
     * start. Without section starts, with 3 columns, row 2 holds items 6, 7 and 8. With 7 items
     * in all, it holds only item 6.
     */
    protected ViewGroup bindView(ViewGroup root, int pos) {
        int count = mAdapter.getCount();
        // Read before the loop adds cells, so it tells whether the recycled row already had a full
        // set of cells.
        int childCount = root.getChildCount();

        for (int i = 0; i < mColumns; i++) {
            int index = convertToNearbyRealPos(pos) + i;
            // Running out of items ends the row and drops the cells a recycled row still holds
            // past this column.
            if (index == count) { // 下面的已经没有数据了
                removeCacheChild(root, mColumns * pos + i);
                break;
            } else if (index > count) {
                // Reachable only when the row's first item already lies past count, because the
                // loop stops on reaching count.
                throw new UnknownError("unknowError");
            } else if (i > 0 && specialSectionPosition != null && specialSectionPosition.contains(index)) { // 特殊section的位置
                removeCacheChild(root, mColumns * pos + i);
                break;
            } else {
                // The row's existing cell at column i is passed as convertView, so the wrapped
                // adapter can rebind it in place.
                View child = mAdapter.getView(index, root.getChildAt(i), root);
                setOnItemClickListenerIfNeed(child, pos, index);
                setOnItemLongClickListenerIfNeed(child, pos, index);

                // A row that already has mColumns cells keeps them as they are; otherwise it is
                // emptied at column 0 and each cell is added again.
                if (childCount != mColumns) {
                    if (i == 0 && childCount != 0) {
                        root.removeAllViews();
                    }
                    // Zero width with weight 1 splits the row width equally among the cells.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    child.setLayoutParams(lp);
                    child.setFocusable(true);
                    child.setClickable(true);
                    // Blocks focus inside the cell, so the cell as a whole takes focus and clicks.
                    if (child instanceof ViewGroup) {
                        ((ViewGroup) child).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    }
                    root.addView(child);
                }
            }
        }

        return root;
    }

    public void setScale(float scaleWidth, float scaleHeight) {
        mScaleWidth = scaleWidth;
        mScaleHeight = scaleHeight;
    }

    private void removeCacheChild(ViewGroup root, int index) {
        // With 3 columns and row 2, column 1 gives index 7 and (7-1)%3 = 0, so two cells are
        // removed from the end and column 0 remains; column 2 removes only the last cell.
        int realColumns = (index - 1) % mColumns;
        int moveCount = mColumns - 1 - realColumns;
        for (int i = 0; i < moveCount; i++) {
            View child = root.getChildAt((mColumns - 1) - i);
            if (child != null) {
                root.removeView(child);
            }
        }
    }

    protected ViewGroup createRoot(int pos) {
        GridRowLayout root = new GridRowLayout(mContext);
        root.setColumn(mColumns);
        root.setHorizontalSpace(mHorizontalSpace);
        root.setVerticalSpace(mVerticalSpace);
        // GridRowLayout gets the ratio width/height, for example 4 and 3 give 1.333.
        if (mScaleWidth != 0 && mScaleHeight != 0) {
            root.setAspectRatio((mScaleWidth + 0.0f) / mScaleHeight);
        }
        root.setOrientation(LinearLayout.HORIZONTAL);
        // AbsListView layout params, because the row is an item of the list; it spans the list's
        // width.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        root.setLayoutParams(lp);
        return root;
    }

    /**
     * Only views bound while a listener is set get this view as their click handler, so set the
     * listener before the list binds its rows.
     */
    private boolean setOnItemClickListenerIfNeed(View child, int pos, int realPos) {
        if (mGridListener == null) {
            return false;
        } else {
            child.setOnClickListener(this);
            // Row and item index are stored under resource ids, and onClick reads them back.
            child.setTag(R.id.gridadpter_pos, pos);
            child.setTag(R.id.gridadpter_realPos, realPos);
            return true;
        }
    }

    public void setOnItemClickListener(OnGridItemClickListener listener) {
        mGridListener = listener;
    }

    private boolean setOnItemLongClickListenerIfNeed(View child, int pos, int realPos) {
        if (mGridLongListener == null) {
            return false;
        } else {
            child.setOnLongClickListener(this);
            child.setTag(R.id.gridadpter_pos, pos);
            child.setTag(R.id.gridadpter_realPos, realPos);
            return true;
        }
    }

    public void setOnItemLongClickListener(OnGridItemLongClickListener listener) {
        mGridLongListener = listener;
    }

    public void setNumColumns(int columns) {
        // The section table depends on the column count, so it is rebuilt here.
        mColumns = columns;
        initSpecialSectionPosition();
    }

    public int getNumColumns() {
        return mColumns;
    }

    @Override
    public int getCount() {
        // One row past the last item's row, so rows that end early at a section start count too.
        final int count = mAdapter.getCount();
        // With 3 columns, 7 items and no section starts, convertToPos(6) is 2, which gives 3 rows.
        return count == 0 ? 0 : convertToPos(count - 1) + 1;
    }

    @Override
    public Object getItem(int position) {
        // A row's item is the wrapped adapter's first item in that row.
        return mAdapter.getItem(convertToNearbyRealPos(position));
    }

    @Override
    public long getItemId(int position) {
        return mAdapter.getItemId(convertToNearbyRealPos(position));
    }

    @Override
    public boolean hasStableIds() {
        return mAdapter.hasStableIds();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers go to the wrapped adapter, so its change notices reach the list directly.
        mAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return mAdapter.isEnabled(position);
    }

    @Override
    public int getItemViewType(int position) {
        return mAdapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return mAdapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return mAdapter.isEmpty();
    }

    public T getWrappedAdapter() {
        return mAdapter;
    }

    @Override
    public void onClick(View v) {
        if (mGridListener == null) {
            return;
        }
        // Both tags were set when the cell was bound; pos is the row and realPos the item index.
        int pos = (Integer) v.getTag(R.id.gridadpter_pos);
        int realPos = (Integer) v.getTag(R.id.gridadpter_realPos);
        mGridListener.onItemClick(pos, realPos);
    }

    @Override
    public boolean onLongClick(View v) {
        if (mGridLongListener != null) {
            long time = System.currentTimeMillis();
            // A long click 1000 ms after the last reported one is dropped; one after 1600 ms is
            // reported.
            if (time - lastLongClickTime > MIN_LONG_CLICK_INTERVAL) {
                lastLongClickTime = time;
                int pos = (Integer) v.getTag(R.id.gridadpter_pos);
                int realPos = (Integer) v.getTag(R.id.gridadpter_realPos);
                mGridLongListener.onItemLongClick(pos, realPos);
            }
        }
        // Returns true whether or not the long click was reported, so the long press is always
        // consumed.
        return true;
    }

    public interface OnGridItemClickListener {
        /**
         * pos is the grid row, and realPos is the index in the wrapped adapter.
         */
        public void onItemClick(int pos, int realPos);
    }

    public interface OnGridItemLongClickListener {
        public void onItemLongClick(int pos, int realPos);
    }

    /**
     * 水平间距
     * 
     * @param horizontalSpace
     */
    public void setHorizontalSpace(int horizontalSpace) {
        mHorizontalSpace = horizontalSpace;
    }

    /**
     * 竖直间距
     * 
     * @param verticalSpace
     */
    public void setVerticalSpace(int verticalSpace) {
        mVerticalSpace = verticalSpace;
    }

    /**
     * 左padding距离
     * 
     * @param paddingLeft
     */
    public void setPaddingLeft(int paddingLeft) {

        mPaddingLeft = paddingLeft;
    }

    /**
     * 右padding距离
     * 
     * @param paddingRight
     */
    public void setPaddingRight(int paddingRight) {
        mPaddingRight = paddingRight;

    }

    /**
     * 头padding距离
     * 
     * @param paddingTop
     */
    public void setPaddingTop(int paddingTop) {
        mPaddingTop = paddingTop;
    }

    /**
     * 尾padding距离
     * 
     * @param paddingBottom
     */
    public void setPaddingBottom(int paddingBottom) {
        mPaddingBottom = paddingBottom;

    }

    private ArrayList<Integer> specialSectionPosition;

    /**
     * Records the section starts that don't fall in column 0. With 3 columns and sections starting
     * at 0, 4 and 6: 0 is skipped, (4-0)%3 = 1 records 4, and (6-4)%3 = 2 records 6, giving [4,
     * 6].
     */
    private void initSpecialSectionPosition() {
        if (1 == mColumns) {
            return;
        }

        if (!(mAdapter instanceof SectionIndexer)) {
            return;
        }

        SectionIndexer indexer = (SectionIndexer) mAdapter;
        Object[] sections = indexer.getSections();
        if (sections == null) {
            return;
        }
        int size = sections.length;
        if (size <= 0) {
            return;
        }
        // 只存放每行中除了第一列以外的位置是section标题
        int temp[] = new int[size];
        int lastSectionPos = 0;
        int index = 0;
        for (int i = 0; i < size; ++i) {
            int pos = indexer.getPositionForSection(i);
            // lastSectionPos moves only when a start is recorded, because a start that falls in
            // column 0 already begins a row.
            if ((pos - lastSectionPos) % mColumns != 0) {
                temp[index++] = pos;
                lastSectionPos = pos;
            }
        }
        if (specialSectionPosition != null) {
            specialSectionPosition.clear();
        }
        specialSectionPosition = new ArrayList<Integer>(index);
        for (int i = 0; i < index; i++) {
            specialSectionPosition.add(temp[i]);
        }
    }

    @Override
    public Object[] getSections() {
        // Returns null when the wrapped adapter has no sections.
        return mAdapter instanceof SectionIndexer ? ((SectionIndexer) mAdapter).getSections() : null;
    }

    @Override
    public int getPositionForSection(int section) {

        if (mAdapter instanceof SectionIndexer) {
            SectionIndexer indexer = (SectionIndexer) mAdapter;
            int rPos = indexer.getPositionForSection(section);
            // A section's first item is converted to the row that holds it.
            return convertToPos(rPos);
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section of a row is the section of its first item.
        return mAdapter instanceof SectionIndexer ? ((SectionIndexer) mAdapter).getSectionForPosition(convertToNearbyRealPos(position)) : 0;
    }
    
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // The header and its id come from the row's first item, so a header changes only where a
        // row begins.
        return mAdapter.getHeaderView(convertToNearbyRealPos(position), convertView, parent);
    }
    
    @Override
    public long getHeaderId(int position) {
        return mAdapter.getHeaderId(convertToNearbyRealPos(position));
    }
    
    /**
     * Walks the recorded starts and adds the rows up to each one. With 3 columns, starts [4, 6]
     * and 8 items, the rows begin at items 0, 3, 4 and 6. For row 1, the start at 4 would be row
     * 2, so the walk stops and 0 + 1*3 = 3 is used.
     */
    private int convertToNearbyRealPos(int pos) {
        int rPos = 0;
        if (specialSectionPosition==null || specialSectionPosition.isEmpty()) {
            rPos = pos * mColumns;
        } else {
            int rowNum = 0;
            int lastPos = 0;
            for (int specialPos : specialSectionPosition) {
                // Rows from lastPos up to the row that begins at specialPos: for example 0 + 4/3 +
                // 1 = 2.
                int tempRowNum = rowNum + (specialPos-lastPos)/mColumns+1;
                if (tempRowNum > pos) {
                    break;
                } else {
                    rowNum = tempRowNum;
                    rPos = specialPos;
                    lastPos = specialPos;
                }
            }
            if (rowNum < pos) {
                rPos = rPos + (pos-rowNum)*mColumns;
            }
            // Clamped to the last item, so a row past the end maps to an existing item.
            int maxPos = mAdapter.getCount()-1;
            if (rPos > maxPos) {
                rPos = maxPos;
            }
        }
        return rPos;
    }
    
    /**
     * Counts rows item by item up to realPos, so the cost grows with realPos. With 3 columns and
     * starts [4, 6], items 3, 4 and 6 each open a row, so item 7 lies in row 3.
     */
    private int convertToPos(int realPos) {
        int pos = 0;
        if (specialSectionPosition==null || specialSectionPosition.isEmpty()) {
            pos = realPos / mColumns;
        } else {
            int lastSpecialPos = 0;
            for (int i=0; i<=realPos; i++) {
                // A full run of mColumns items after the last section start opens the next row.
                if (i!=0 && (i-lastSpecialPos)%mColumns==0) {
                    ++pos;
                }
                if (specialSectionPosition.contains(i)) {
                    ++pos;
                    lastSpecialPos = i;
                }
            }
        }
        return pos;
    }
}
