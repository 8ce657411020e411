/*
 * Backs BannerGallery and makes a short item list look endless. It reports Integer.MAX_VALUE rows
 * and maps each position to items[position % contextNum], showing a default image until items are
 * set. BannerGallery assigns items and contextNum directly in updateData.
 */
package com.gallano.ui.Banner;

import air.fyzb3.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gallano.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;

class ImageAdapter extends BaseAdapter {
	public LinkedList<BannerItemInterface> items;
	private int contextNum = 1;
	private LayoutInflater mInflater = null;

	public ImageAdapter(Context _context) {
		contextNum = 1;
		mInflater = LayoutInflater.from(_context);
	}

	/**
	 * Values below 1 are ignored, so contextNum stays a valid modulo divisor; for example,
	 * setContextNum(0) leaves it as it was.
	 */
	public void setContextNum(int contextNum) {
		if (contextNum >= 1) {
			this.contextNum = contextNum;
		}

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

	/**
	 * Returns the position itself as both item and id; callers look items up through the items
	 * list instead.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int paramInt, View convertView, ViewGroup parent) {
		if(convertView==null)
		{
			convertView = mInflater.inflate(R.layout.view_gallery_item, parent, false);
		}
		final ImageView view=(ImageView) convertView.findViewById(R.id.iv_gallery);
		
		ImageView iv_tem=(ImageView) convertView.findViewById(R.id.iv_gallery);
		if (items == null) {
			iv_tem.setImageResource(R.drawable.default_bg);
		}
		else
		{
			// Position 7 with 3 items loads the image of items[1]. A recycled view is reused and
			// only its image is replaced.
			ImageLoader.getInstance().displayImage(items.get(paramInt%contextNum).GetImageUrl(), iv_tem,ImageLoaderUtil.getDisplayImageOptions());
		}
		return convertView;
	}
}
