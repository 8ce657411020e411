/*
 * Feeds a list view one TextView row per hot-word string, inflating the row layout or reusing the
 * recycled view. While binding each row it measures the text at its natural size and keeps the
 * widest width seen, which getMaxWidth exposes for sizing the list. updateHotwordsData swaps the
 * whole list in, and with no list the count is zero.
 */
package com.gallano.danmaku;

import air.fyzb3.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.LinkedList;

public class HotWordsListAdapter extends BaseAdapter {

	private LinkedList<String> datas = null;
	private LayoutInflater mInflater = null;
	private int mSelectedItem = 0;
	/**
	 * Only ever grows; replacing the data does not reset it, so it covers every row bound so far.
	 */
	private int  maxWidth = 0;
	public HotWordsListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}
	public void updateHotwordsData(LinkedList<String> datas){
		this.datas = datas;
	}
	@Override
	public int getCount() {
		return (datas == null)?0:datas.size();
	}

	@Override
	public String getItem(int position) {
		if (datas != null && position >= 0 && position < datas.size()) {
			return datas.get(position);
		}
		return null;
	}

	public int getMaxWidth(){
		return this.maxWidth;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = null;
		if (datas != null) {
			if (convertView == null) {
				view = mInflater.inflate(R.layout.view_item_hotwords, null);
			} else {
				view = convertView;
			}
			((TextView) view).setText(datas.get(position));
			// UNSPECIFIED specs let the text report its full width rather than one limited by the
			// parent.
			int intw = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int inth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			((TextView) view).measure(intw, inth);
			int intwidth = ((TextView) view).getMeasuredWidth();
			if(maxWidth < intwidth){
				maxWidth = intwidth;
			}
		}
		return view;
	}

}
