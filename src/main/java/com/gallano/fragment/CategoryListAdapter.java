/*
 * Backs a list in which top-level types and their sub-types appear together. updateChannelData
 * rebuilds the rows from an array, inserting each sub-type's parent ahead of it the first time
 * that parent is needed. It then refreshes the view and reports to the DataRequestCallBack. The
 * selected position is kept separately and decides each row's icon, shadow and background. getView
 * picks one of two row layouts and tags each view with its kind so that recycled rows can be
 * matched.
 */
package com.gallano.fragment;

import air.fyzb3.R;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallano.channel.ChannelHelper;
import com.gallano.channel.ClassifyObject;

import java.util.ArrayList;
import java.util.List;

public class CategoryListAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    private List<ClassifyObject> datas;
    private DataRequestCallBack mCallBack = null;

    //选中的分类选项
    private int mSelectedItem = 0;
    /**
     * Returns -1 when the item is not in the list; matching relies on ClassifyObject equality.
     */
    public int caclSelectedPosition(ClassifyObject item){
    	return datas.indexOf(item);
    }
    public int getSelectedItemPosition(){
    	return mSelectedItem;
    }
	/**
	 * Redraws every row so both the old and the new selection update; the position is not checked
	 * against the list size.
	 */
	public void setSelectedItem(int position){
		mSelectedItem = position;
		notifyDataSetChanged();
	}
    /**
     * These objects are stored as view tags and later compared by reference with !=. That only
     * works because getView always sets exactly these instances.
     */
    private Integer typeTag = 100;
    private Integer secTypeTag = 200;

    public CategoryListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        datas = new ArrayList<ClassifyObject>();
    }

    public void setCallBack(DataRequestCallBack callBack){
        mCallBack = callBack;
    }

    public void updateChannelData(ClassifyObject[] updateData) {
        // A null array is ignored completely: no refresh and no callback.
        if (updateData == null) {
            return;
        }
        // An empty array keeps the current rows but still refreshes and reports false to the
        // callback.
        boolean _hasData = updateData.length != 0;
        if (_hasData) {
            datas.clear();
            SparseArray<ClassifyObject> _altypes = ChannelHelper.instance().getAllTypeList();
            for (ClassifyObject o : updateData) {
                if (null != o) {
                    if (o.isSubType()) {
                        //二级分类
                        ClassifyObject _pobj = _altypes.get(o.getParentTypeID());
                        if (_pobj != null && !datas.contains(_pobj)) {
                            datas.add(_pobj);
                        }
                    }

                    // Entries themselves are added without the duplicate check that inserted
                    // parents get.
                    datas.add(o);

                }
            }
        }

        notifyDataSetChanged();
        if (mCallBack != null) {
            mCallBack.onFinish(_hasData);
        }
    }

    public int getCount() {
        return datas.size();
    }

    public ClassifyObject getItem(int position) {
        if (position < 0 || position >= datas.size()) {
            return null;
        }
        return datas.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ClassifyObject _obj = datas.get(position);

        // updateChannelData never adds null, but a null row would get the sub-type layout with no
        // text.
        if (_obj == null){
            convertView = mInflater.inflate(R.layout.tv1_item_category_list, null);
            convertView.setTag(secTypeTag);
        } else {
            TextView tv;
            if (_obj.isSubType()) {
                // A recycled view is only reused when its tag shows it came from the same layout;
                // otherwise a fresh one is inflated.
                if (convertView == null || convertView.getTag() != secTypeTag) {
                    convertView = mInflater.inflate(R.layout.tv1_item_category_list, null);
                    convertView.setTag(secTypeTag);
                }
                tv = (TextView) convertView.findViewById(R.id.tv_content);
                tv.setText(_obj.getName());
            } else {
                if (convertView == null || convertView.getTag() != typeTag) {
                    convertView = mInflater.inflate(R.layout.tv2_item_category_list, null);
                    convertView.setTag(typeTag);
                }
                tv = (TextView) convertView.findViewById(R.id.tv_content);
                tv.setText(_obj.getName());
                // Type ids 0 to 3 each map to a fixed icon; any other id shows a flag icon that
                // switches between focused and normal with the selection.
                switch (_obj.getId()) {
                    case 2:
                    	tv.setCompoundDrawablesWithIntrinsicBounds(0,(position == mSelectedItem) ? R.drawable.fyzb_icon_game_press:R.drawable.fyzb_icon_game_press, 0, 0);
                        break;
                    case 3:
                    	tv.setCompoundDrawablesWithIntrinsicBounds(0,(position == mSelectedItem) ? R.drawable.fyzb_icon_comprehensive_press:R.drawable.fyzb_icon_comprehensive_press, 0, 0);
                        break;
                    case 0:
                        tv.setCompoundDrawablesWithIntrinsicBounds(0,(position == mSelectedItem)? R.drawable.fyzb_icon_original_press:R.drawable.fyzb_icon_original_press, 0, 0);
                    	break;
                    case 1:
                        tv.setCompoundDrawablesWithIntrinsicBounds(0,(position == mSelectedItem)? R.drawable.fyzb_icon_sport_press:R.drawable.fyzb_icon_sport_press, 0, 0);
                    	break;
                    default:
                        tv.setCompoundDrawablesWithIntrinsicBounds(0,(position == mSelectedItem) ? R.drawable.fyzb_flag_hightlight_focused:R.drawable.fyzb_flag_hightlight_normal, 0, 0);
                        break;
                }
            }
            // The shadow colour and background also switch on whether this row is the selected
            // one.
            Resources r = convertView.getResources();
            tv.setShadowLayer(0.0F, 0.0F, 1.0F,
                    r.getColor(position == mSelectedItem ? R.color.fyzb_color_category_shadowColor_hightlight
                            :R.color.fyzb_color_category_shadowColor_normal));
            convertView.setBackgroundResource(position == mSelectedItem ?
            R.drawable.fyzb_all_left_item_bg_selected:R.drawable.fyzb_all_left_item_bg);
        }
        return convertView;
    }
}
