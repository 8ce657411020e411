/*
 * An endless horizontal carousel of forum topic cards on the main page. bindData installs the
 * topic list and an adapter that reports a near-infinite count. Raw positions are mapped back to
 * topics by position modulo the list size, both when drawing cards and when handling clicks. Each
 * fling moves exactly one card, and selection changes go to an optional page indicator. Tapping a
 * card opens that topic's replies screen. initPageIndicatorView reads the topic count, so it must
 * follow bindData.
 */
package com.gallano.ui.postbar;

import air.fyzb3.R;

import android.content.Context;
import android.content.Intent;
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

import com.gallano.activity.FyzbPostBarTopicRepliesActivity;
import com.gallano.postbar.datamanager.entityclass.MainPageTopicItem;
import com.gallano.ui.PageIndicatorView;
import com.gallano.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MainPagePostbarGallery extends Gallery {
	private Context mContext;
	/**
	 * Each new PostbarTopicAdapter sets this, and its getView uses it.
	 */
	private LayoutInflater inflater = null;

	private static class PostbarTopicHolder {
		public TextView title;
		public TextView content;
		public ImageView img;

		public PostbarTopicHolder(View view) {
			title = (TextView) view
					.findViewById(R.id.main_page_topic_item_title);
			content = (TextView) view
					.findViewById(R.id.main_page_topic_item_content);
			img = (ImageView) view.findViewById(R.id.main_page_topic_item_img);
		}
	}

	class PostbarTopicAdapter extends BaseAdapter {
		public PostbarTopicAdapter() {
			inflater = LayoutInflater.from(mContext);
		}

		public int getCount() {
			// Endless scrolling: positions wrap around the topic list
			return topics.isEmpty() ? 0 : Integer.MAX_VALUE;
		}

		/**
		 * Returns the raw position rather than a topic, because positions far exceed the list
		 * size.
		 */
		public Object getItem(int position) {

			return position;
		}

		public long getItemId(int position) {

			return position;
		}

		public View getView(int position, View convertView,
				ViewGroup parent) {

			PostbarTopicHolder mPostbarTopicHolder;
			// Recycled views carry their holder in the tag, so the view lookups run only once per
			// inflated view.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.main_page_postbar_topics_gallery_item,
						parent, false);
				mPostbarTopicHolder = new PostbarTopicHolder(convertView);
				convertView.setTag(mPostbarTopicHolder);
			} else {
				mPostbarTopicHolder = (PostbarTopicHolder) convertView.getTag();
			}
			String title = topics.get(position % topics.size()).getmTitle();
			String content = topics.get(position % topics.size()).getmContent();

			// Line breaks become spaces, so the title and content each render as one run of text.
			mPostbarTopicHolder.title.setText(title.replaceAll("\n", " "));

			mPostbarTopicHolder.content
					.setText(content.replaceAll("\n", " "));
			String picURL;
			// Only the first image URL is shown. Visibility is set on every call because a
			// recycled view may come from a card with or without an image.
			if (topics.get(position % topics.size()).getmImgURLS().size() > 0) {
				mPostbarTopicHolder.img.setVisibility(View.VISIBLE);
				picURL = topics.get(position % topics.size()).getmImgURLS().get(0);
				ImageLoader.getInstance().displayImage(picURL,
						mPostbarTopicHolder.img, displayOptions);
			} else {
				mPostbarTopicHolder.img.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	private DisplayImageOptions displayOptions;
	private ArrayList<MainPageTopicItem> topics = new ArrayList<MainPageTopicItem>();
	private PostbarTopicAdapter adapter;
	public MainPagePostbarGallery(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		displayOptions = ImageLoaderUtil.getDisplayImageOptions();
		// Returning false leaves every touch to the Gallery's own handling.
		this.setOnTouchListener(new OnTouchListener() {
			
			public boolean onTouch(View view, MotionEvent event) {
				
				return false;
			}
		});

		this.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// A host that reports bindData's selection at once (not at the next layout)
				// reports it before initPageIndicatorView.
				if (mIndicator != null) {
					mIndicator.setCurrentPage(position);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		this.setOnItemClickListener(new OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
					Intent mIntent = new Intent(mContext,
							FyzbPostBarTopicRepliesActivity.class);
					mIntent.putExtra("from", "Home");
					// Uses the same modulo mapping as getView, so the click opens the topic drawn
					// at that position.
					MainPageTopicItem item = topics
							.get(position % topics.size());
					mIntent.putExtra("postbarName", item.getBarName());
					mIntent.putExtra("postbarPictrue", item.getBarLogo());
					mIntent.putExtra("tid", item.getTid());
					mContext.startActivity(mIntent);
			}
		});
	}

	public void bindData(ArrayList<MainPageTopicItem> topicList) {
		// The caller's list is kept by reference, not copied.
		topics = topicList;
		adapter = new PostbarTopicAdapter();
		this.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// Starts near the middle so the user can scroll both ways, aligned to a multiple of the
		// list size so topic 0 shows first. The count 2147483647 halves to 1073741823. With 4
		// topics, 1073741823 % 4 = 3, giving position 1073741820, which maps to topic 0.
		if (topics.size() > 0) {
			int pos = adapter.getCount() / 2 - (adapter.getCount() / 2)
							% topics.size();
			this.setSelection(pos);
		}
	}

	public boolean onFling(MotionEvent e1,
			MotionEvent e2, float velocityX, float velocityY) {
		// Replaces the Gallery's momentum fling with a single step. A positive velocityX (a swipe
		// to the right) steps left to the previous card; any other velocity steps right. With
		// exactly one topic, no step is taken.
		if (topics.size() != 1) {
			if (velocityX > 0.0F) {
				super.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
			} else {
				super.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			}
		}
		return false;
	}
	
	private PageIndicatorView mIndicator;
	public void initPageIndicatorView(PageIndicatorView indicator) {
		mIndicator = indicator;
		// Uses the current topic count, so calling this before bindData sets a total of zero.
		mIndicator.setTotalPage(topics.size());
	}
}
