package com.list.cls;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.GlobalConfig;
import com.base.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Channel rows (the layout_favorite_item row) for the hot, search and prototype lists. Given a
 * default bitmap, images come from DataStation's files (DownLoadImgTaskController fills them) and
 * the default shows until then; otherwise the image loader fetches them.
 */
public class MySimpleAdapter extends BaseAdapter {
	private final List<Product> list = new ArrayList<Product>();
	private final LayoutInflater inflater;
	private final boolean fromStation;
	private final Bitmap defaultBitmap;
	private DisplayImageOptions ops;

	public MySimpleAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		fromStation = false;
		defaultBitmap = null;
		ops = ImageLoaderUtil.getDisplayImageOptions();
	}

	public MySimpleAdapter(Context context, Bitmap defaultBitmap) {
		inflater = LayoutInflater.from(context);
		fromStation = true;
		this.defaultBitmap = defaultBitmap;
	}

	public void addItemList(List<Product> items) {
		list.addAll(items);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Product getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GlobalConfig config = GlobalConfig.instance();
		if (convertView == null) {
			convertView = inflater.inflate(config.getResourceId("layout.layout_favorite_item"), parent, false);
		}
		Product product = list.get(position);
		ImageView image = (ImageView) convertView.findViewById(config.getResourceId("id.productImage"));
		if (fromStation) {
			Bitmap bitmap = DataStation.getDataStation().getBitmap(product.getProductID());
			image.setImageBitmap(bitmap != null ? bitmap : defaultBitmap);
		} else {
			ImageLoader.getInstance().displayImage(product.getProductImgPath(), image, ops);
		}
		((TextView) convertView.findViewById(config.getResourceId("id.productName"))).setText(product.getProductName());
		((TextView) convertView.findViewById(config.getResourceId("id.online"))).setText(product.getOnline());
		((TextView) convertView.findViewById(config.getResourceId("id.prog"))).setText(product.getProg());
		return convertView;
	}
}
