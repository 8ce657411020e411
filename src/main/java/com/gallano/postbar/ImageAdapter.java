/*
 * Feeds a banner carousel with a count of Integer.MAX_VALUE so it can keep scrolling, mapping each
 * position back onto the first contextNum entries of items by remainder. Callers fill items and
 * then call setContextNum, which refreshes the views.
 */
package com.gallano.postbar;

import air.fyzb3.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallano.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;

class ImageAdapter extends BaseAdapter {
	
	private int contextNum = 1;
	private LayoutInflater mInflater = null;
	public LinkedList<PostbarBannerItemInterface> items = new LinkedList<PostbarBannerItemInterface>();
	private TextView tv_desc,tv_visit;
	
	public ImageAdapter(Context context) {
		this.contextNum = 1;
		this.mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * 设置广告总数量
	 */
	public void setContextNum(int contextNum) {
		// Values below 1 are ignored, so the remainder in getView never divides by zero. The count
		// must not exceed items.size(), or get goes out of range.
		if (contextNum >= 1) {
			this.contextNum = contextNum;
		}
		notifyDataSetChanged();
	}
	
	public int getContextNum() {
		return contextNum;
	}
	
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_postbar_banner_item,
					parent, false);
		}
		ImageView vi = (ImageView) convertView.findViewById(R.id.iv_pic);
		ImageView iv_pic = ((ImageView) convertView.findViewById(R.id.iv_pic));
		tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
		tv_visit = (TextView) convertView.findViewById(R.id.tv_visit);
		
		if (items != null && items.size() > 0) {
			// With contextNum 3, position 7 shows item 7 % 3 = 1.
			String name = items.get(position % contextNum).getName();
			// Only the names video and news set the visit text; for other names it keeps whatever
			// a recycled view last held.
			if("video".equals(name)){
				tv_visit.setText(items.get(position % contextNum).getVisit() +"次播放");
			}else if("news".equals(name)){
				tv_visit.setText(items.get(position % contextNum).getVisit() +"次浏览");
			}
			
			tv_desc.setText(items.get(position % contextNum).getDesc());
			
			ImageLoader.getInstance().displayImage(
					items.get(position % contextNum).getPicUrl(), iv_pic,
					ImageLoaderUtil.getDisplayCoolAppImageOptions());
		} else {
			iv_pic.setImageResource(R.drawable.default_bg);// default, until content is filled
		}
		return convertView;
	}
}
