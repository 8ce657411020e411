package com.gallano.ui.BannerV5;

import air.fyzb3.R;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallano.ui.BannerV5.BannerItem.BannerItemInterfaceV5;
import com.gallano.ui.OffcutView;
import com.gallano.ui.PageIndicatorView;
import com.gallano.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The home pages' banner (the V5 twin of Banner.BannerGallery): a gallery that looks endless,
 * position p shows item p % count, with one caption and a corner type label; it advances itself
 * every setAutoPlayTime ms until OnDestroy. A null or empty list shows the default picture.
 */
public class BannerGalleryV5 extends Gallery {

	private Context context;
	private PageIndicatorView dotView;
	private TextView tv_message;
	private OffcutView mOffcut;
	private ArrayList<BannerItemInterfaceV5> items;
	private final BannerAdapter adapter;
	private final Handler handler = new Handler();
	private int breakTime = 8000;
	private boolean touched;

	/** Shows the next item, unless a finger is down or has just been lifted. */
	private final Runnable autoPlay = new Runnable() {
		public void run() {
			if (!touched && several()) {
				onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			}
			touched = false;
			handler.postDelayed(this, breakTime);
		}
	};

	public BannerGalleryV5(Context _context, AttributeSet attrs) {
		super(_context, attrs);
		context = _context;
		adapter = new BannerAdapter();
		setAdapter(adapter);
		this.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				showCaption(position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		this.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (items != null && !items.isEmpty()) {
					items.get(position % items.size()).OnClick(context);
				}
			}
		});
		this.setSpacing(-2);
		this.setSoundEffectsEnabled(false);
	}

	public void setInfoView(PageIndicatorView _dotView, TextView message, OffcutView offcut) {
		dotView = _dotView;
		tv_message = message;
		mOffcut = offcut;
		showCaption(getSelectedItemPosition());
	}

	/** Starts the auto-play: the next item every time ms. */
	public void setAutoPlayTime(int time) {
		breakTime = time;
		handler.removeCallbacks(autoPlay);
		handler.postDelayed(autoPlay, breakTime);
	}

	public void updateData(ArrayList<BannerItemInterfaceV5> _items) {
		items = _items;
		adapter.notifyDataSetChanged();
		// starts at a multiple of the count near the middle, so the first item shows
		setSelection(items == null || items.isEmpty() ? 0 : Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2) % items.size());
		showCaption(getSelectedItemPosition());
	}

	private void showCaption(int position) {
		if (dotView == null || position < 0) {
			return;
		}
		boolean empty = items == null || items.isEmpty();
		dotView.setTotalPage(empty ? 1 : items.size());
		dotView.setCurrentPage(position);
		BannerItemInterfaceV5 item = empty ? null : items.get(position % items.size());
		tv_message.setText(item == null ? null : item.GetMessage());
		mOffcut.setText(item == null ? null : item.getType());
		mOffcut.setVisibility(item == null || item.getType() == null ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touched = true;
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A fling moves exactly one item whatever its speed.
		if (several()) {
			super.onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// A single item cannot be dragged.
		return !several() || super.onScroll(e1, e2, distanceX, distanceY);
	}

	/** A single item never moves. */
	private boolean several() {
		return items != null && items.size() > 1;
	}

	/** Stops the auto-play and lets go of the views it was given. */
	public void OnDestroy() {
		handler.removeCallbacks(autoPlay);
		context = null;
		dotView = null;
		tv_message = null;
		mOffcut = null;
	}

	/** Integer.MAX_VALUE positions while there are items, one default picture without. */
	private class BannerAdapter extends BaseAdapter {
		public int getCount() {
			return items == null || items.isEmpty() ? 1 : Integer.MAX_VALUE;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_gallery_item, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.iv_gallery);
			if (items == null || items.isEmpty()) {
				image.setImageResource(R.drawable.banner_v5_default_bg);
			} else {
				ImageLoader.getInstance().displayImage(items.get(position % items.size()).GetImageUrl(), image,
						ImageLoaderUtil.getBannerDisplayImageOptions());
			}
			return convertView;
		}
	}
}
