/*
 * Shows the subscribed channels returned by ChannelHelper as list rows, each a horizontal scroll
 * view that can be swiped sideways to reveal a delete button. updateChannelData reloads the list,
 * refreshes the views and reports to the callback whether any channel came back. getView binds
 * each row, hangs shared listeners on it and stores the row position as a tag so the listeners can
 * find the channel. The first row bound gets a pre-draw listener that measures the row width once
 * and then rebinds every row so the content pane fills that width. The touch listener snaps a
 * released row open or shut and remembers the last opened row, which opening another row or
 * CloseScrollView closes again.
 */
package com.gallano.fragment;

import air.fyzb3.R;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallano.FyzbEventControler;
import com.gallano.channel.Channel;
import com.gallano.channel.ChannelHelper;
import com.gallano.stat.FyzbStatProxy;
import com.gallano.stat.FyzbStatService;
import com.gallano.stat.StatEnum;
import com.gallano.util.ImageLoaderUtil;
import com.gallano.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;

public class SubscriberAdapter extends BaseAdapter {
	private Context mContext;
	private LinkedList<Channel> subscriberChannels;
	private LayoutInflater inflater;
	/**
	 * One listener of each kind is shared by every row; each finds its row through the view's tag.
	 */
	private MyTouchListener outchListener = new MyTouchListener();
	private MyContentClickListener contentClickListener = new MyContentClickListener();
	private MyOnPreDrawListener onpredrawListener = new MyOnPreDrawListener();
	private MybtnDeleteClickListener btnDeleteClickListener = new MybtnDeleteClickListener();
	/**
	 * Row most recently swiped open; it is closed when another row opens or CloseScrollView is
	 * called, but the field is never cleared.
	 */
	private View LastScrollView = null;
	/**
	 * First row view handed out by getView; the pre-draw listener measures its width.
	 */
	private View mConvertView = null;
	/**
	 * Row width in pixels, measured once; while it is 0, getView leaves the content pane at its
	 * inflated width.
	 */
	private int showWidth;
	
	private DisplayImageOptions ops;
	private DataRequestCallBack mCallBack;
	
	public SubscriberAdapter(Context c) {
		mContext = c;
		inflater = LayoutInflater.from(c);
		subscriberChannels = new LinkedList<Channel>();
		ops = ImageLoaderUtil.getDisplayImageOptions();
	}

	public void updateChannelData() {
		// The cast requires the helper's list for this type to be a LinkedList, otherwise it
		// throws ClassCastException.
		LinkedList<Channel> updateData = (LinkedList<Channel>) ChannelHelper.instance().getChannelsByType(-4);
		boolean hasData = !updateData.isEmpty();
		// The list is swapped only when the contents differ; an empty result installs a fresh
		// empty list rather than the helper's.
		if(hasData && !subscriberChannels.equals(updateData)) {
			subscriberChannels = updateData;
		} else if(!hasData) {
			subscriberChannels = new LinkedList<Channel>();
		}
		
		// Views are refreshed even when the data did not change.
		this.notifyDataSetChanged();
		
		if(mCallBack != null) {
			mCallBack.onFinish(hasData);
		}
	}
	
	public void setCallBack(final DataRequestCallBack callBack) {
		this.mCallBack = callBack;
	}

	@Override
	public int getCount() {
		return this.subscriberChannels.size();
	}

	@Override
	public Channel getItem(int position) {
		// Positions outside the list give null instead of throwing, which the delete listener
		// checks for.
		return 0 <= position && position < subscriberChannels.size() ? subscriberChannels
						.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.view_item_subscriber, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();		
		}
		
		// Unlike getItem, this indexes directly, so the position must be in range.
		Channel channel = subscriberChannels.get(position);
		holder.channelName.setText(channel.getChannelName());
		
		String program = channel.getProgram();
		if(StringUtils.isEmpty(program)) {
			holder.channelProgram.setVisibility(View.GONE);
		} else {
			holder.channelProgram.setVisibility(View.VISIBLE);
			holder.channelProgram.setText(program);
		}
		
		// Once the width is known, the content pane is set to the full row width, so the action
		// view shows only after the row is scrolled sideways.
		if(showWidth != 0)
		{
			ViewGroup.LayoutParams lp = holder.content.getLayoutParams();
			lp.width = showWidth;
			convertView.requestLayout();
		}
		
		String previewImg = channel.getImgUrl();
		ImageLoader.getInstance().displayImage(previewImg, holder.previewImage, ops);
		
		// Tags hold the row position so the shared click listeners can look the channel up with
		// getItem.
		holder.btn_delete.setTag(position);
		holder.btn_delete.setOnClickListener(btnDeleteClickListener);
		holder.content.setTag(position);
		holder.content.setOnClickListener(contentClickListener);
		
		convertView.setOnTouchListener(outchListener);
		
		// Only the first row bound is observed, since one measurement serves every row.
		if(mConvertView == null)
		{
			convertView.getViewTreeObserver().addOnPreDrawListener(onpredrawListener);		
			mConvertView = convertView;
		}
		
		// A recycled view may still carry the previous row's swipe offset, so it is reset to
		// closed.
		if(holder.hSView.getScrollX() != 0)
			holder.hSView.scrollTo(0, 0);
		
		return convertView;
	}
	
	private static class ViewHolder {
		private HorizontalScrollView hSView;
		private View action;
		private View content;
		private Button btn_delete;
		private ImageView previewImage = null;
		private TextView channelProgram = null;
		private TextView channelName = null;
		
		public ViewHolder(View view) {
			hSView = (HorizontalScrollView)view.findViewById(R.id.hsv);
			action = view.findViewById(R.id.ll_action);
			content = view.findViewById(R.id.ll_content);
			btn_delete = (Button)view.findViewById(R.id.btn_delete);
		
			previewImage = (ImageView) view.findViewById(R.id.timeline_channel_preview);
			channelProgram = (TextView) view.findViewById(R.id.timeline_channel_program);
			channelName = (TextView) view.findViewById(R.id.timeline_channel_name);
		}
	}
	
	private class MyContentClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The tag is the position set in getView; the id is looked up again in ChannelHelper,
			// and the adapter's own copy is used when that lookup returns null.
			String tmpId = getItem((Integer) v.getTag()).getChannelID();
			Channel channel = ChannelHelper.instance().getChannelInfo(tmpId);
			if (channel == null) {
				channel = getItem((Integer) v.getTag());
			}
			FyzbStatService.instance().onPageView("chooseSub");
			// The play statistic is logged only when playChannel reports success.
			if(FyzbEventControler.playChannel((Activity) mContext, channel, false))
				FyzbStatProxy.instance().onEvent((Activity)mContext, StatEnum.PLAYER,
						"player_from_favorite");
		}
		
	}
	
	private class MyTouchListener implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean ret = false;
			
			switch(event.getAction()){
			case MotionEvent.ACTION_UP:
				// Only the release is consumed; returning false for other actions leaves dragging
				// to the scroll view.
				ret = true;
				ViewHolder holder = (ViewHolder)v.getTag();
				int scrollX = holder.hSView.getScrollX();
				// Example: with an action width of 200, a release at scrollX 99 closes the row and
				// one at 100 opens it fully to 200.
				int actionW = holder.action.getWidth();
				// Snap the row closed or open depending on how far it was swiped
				if (scrollX < actionW / 2) 
					holder.hSView.smoothScrollTo(0, 0);
				else {
					// The previously opened row is closed before this one is opened, so opening a
					// row closes the last one.
					if(LastScrollView != null)
						((ViewHolder)LastScrollView.getTag()).hSView.smoothScrollTo(0, 0);
					holder.hSView.smoothScrollTo(actionW, 0);
					LastScrollView = v;
				}
				break;
			default:
				break;
			}
			
			return ret;
		}
	}
	
	private class MyOnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
		
		@Override
		public boolean onPreDraw() {
			boolean ret = true;
			// On the first pass the width is taken, the listener removes itself and every row is
			// rebound; returning false skips this draw so rows first appear with the new width.
			if(showWidth == 0)
			{
				showWidth = mConvertView.getWidth();
				if( mConvertView != null )
					mConvertView.getViewTreeObserver().removeOnPreDrawListener(onpredrawListener);
				SubscriberAdapter.this.notifyDataSetChanged();
				ret = false;
			}
			
			return ret;
		}
	}
	
	private class MybtnDeleteClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			// A stale position makes getItem return null, and then nothing happens.
			Channel channel =  getItem((Integer) v.getTag());
			if(channel != null)
			{
				FyzbEventControler.subscribeChannel((Activity)mContext, channel);
				// The list is reloaded right after the channel's subscription is changed, so the
				// row disappears if the helper no longer returns it.
				updateChannelData();
				
				FyzbStatProxy.instance().onEvent((Activity)mContext, StatEnum.FAVORITE, "favorite_from_history");
			}
		}
	}
	
	public void CloseScrollView()
	{
		// Only the last row opened is closed.
		if(LastScrollView != null)
			((ViewHolder)LastScrollView.getTag()).hSView.smoothScrollTo(0, 0);
	}
}
