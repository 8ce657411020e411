/*
 * Backs the list of channel categories, holding the ClassifyObjects passed in through
 * updateChannelData and highlighting one row by position. The selected index is kept apart from
 * the data: setSelectedItem only stores it and redraws, and caclSelectedPosition turns a category
 * back into an index for it.
 */
package com.gallano.program;

import air.fyzb3.R;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallano.channel.ChannelHelper;
import com.gallano.channel.ClassifyObject;
import com.gallano.fragment.DataRequestCallBack;

import java.util.ArrayList;
import java.util.List;

public class SwitchChannelTypeListAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private DataRequestCallBack mCallBack = null;
	private List<ClassifyObject> datas;
	/**
	 * Index of the highlighted row; it is not checked against the data size, and a value that
	 * matches no row leaves every row unhighlighted.
	 */
	private int mSelectedItem = 0;
	private Resources resources;

	public SwitchChannelTypeListAdapter(Context context) {
		super();
		this.mInflater = LayoutInflater.from(context);
		resources = context.getResources();
		datas = new ArrayList<ClassifyObject>();
	}

	public void setCallBack(DataRequestCallBack callBack) {
		mCallBack = callBack;
	}

	/**
	 * Uses List.indexOf, so matching follows ClassifyObject.equals and an absent item gives -1.
	 */
	public int caclSelectedPosition(ClassifyObject item) {
		return datas.indexOf(item);
	}

	public int getSelectedItemPosition() {
		return mSelectedItem;
	}

	public void setSelectedItem(int position) {
		mSelectedItem = position;
		notifyDataSetChanged();
	}

	/**
	 * A null array returns at once with no callback; an empty one keeps the old data but still
	 * redraws and reports false to the callback. Null entries are dropped, so the count can be
	 * smaller than the array length.
	 */
	public void updateChannelData(ClassifyObject[] updateData) {
		if (updateData == null) {
			return;
		}

		boolean hasData = updateData.length != 0;
		if (hasData) {
			datas.clear();
			ChannelHelper.instance().getAllTypeList();
			for (ClassifyObject classifyObject : updateData) {
				if (classifyObject != null) {
					datas.add(classifyObject);
				}
			}
		}
		notifyDataSetChanged();

		if (mCallBack != null)
			mCallBack.onFinish(hasData);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public ClassifyObject getItem(int position) {
		if (position < 0 || position >= datas.size())
			return null;
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ClassifyObject category = datas.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_switch_channel_typeitem, null);
			// The tag holds the TextView itself, so a recycled row needs no findViewById.
			convertView.setTag(convertView.findViewById(R.id.tv_main));
		}
		TextView tv_main = (TextView) convertView.getTag();
		tv_main.setText(category.getName());

		int selectColor = resources
				.getColor(R.color.fyzb_color_switchchannel_bg_blue);
		// The background is set in both branches so a recycled row loses an earlier selection
		// colour.
		if (position == mSelectedItem) {
			convertView.setBackgroundColor(selectColor);
		} else {
			convertView.setBackgroundColor(resources
					.getColor(R.color.fyzb_color_switchchannel_bg));
		}
		return convertView;
	}
}
