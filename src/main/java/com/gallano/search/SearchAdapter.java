/*
 * List adapter showing channels that match a search word; each row has a preview image, name,
 * current program and online count. doSearch clears the list and searches ChannelHelper's local
 * data on a worker thread. When isDaquanEmpty is false, it also passes the result through
 * ScreenChannel. The result goes to mHandler, which runs on the creating thread's looper, swaps
 * the list in and reports progress through the optional NetworkRequestCallBack. The isUpdating
 * flag lets only one search run at a time; a call made meanwhile returns without searching.
 */
package com.gallano.search;

import air.fyzb3.R;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallano.channel.Channel;
import com.gallano.channel.ChannelHelper;
import com.gallano.fragment.NetworkRequestCallBack;
import com.gallano.util.BasicToolUtil;
import com.gallano.util.GlobalConfig;
import com.gallano.util.ImageLoaderUtil;
import com.gallano.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;

public class SearchAdapter extends BaseAdapter {
	
	private static final int UPDATE_WORK_START = 0x00001234;
	private static final int UPDATE_WORK_SUCCESS = 0x00002345;
	private static final int UPDATE_WORK_ERROR = 0x00003456;
	private static final int NETWORK_UNREACHABLE = 0x00005678;
	private LinkedList<Channel> channels;
	private LayoutInflater mInflater = null;
	private DisplayImageOptions ops;
	private NetworkRequestCallBack mCallBack = null;
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPDATE_WORK_START:
				if (mCallBack != null) {
					mCallBack.onWorkStart();
				}
				break;

			case UPDATE_WORK_SUCCESS:
				Object chanList = msg.obj;
				if(chanList != null){
					// The old list is cleared after the swap, so anyone still holding it from
					// getProducts sees it emptied. A null result keeps the current list.
					LinkedList<Channel> temp = channels;
					channels = (LinkedList<Channel>)msg.obj;
					temp.clear();
				}
				notifyDataSetChanged();
				if (mCallBack != null) {
					mCallBack.onWorkFinish();
				}
				break;

			case UPDATE_WORK_ERROR:
				if (mCallBack != null) {
					mCallBack.onErrorHappen();
				}
				break;

			case NETWORK_UNREACHABLE:
				if(mCallBack != null) {
					mCallBack.onNetworkUnreachable();
				}
			default:
				
				break;
			}
		};
	};
	
	/**
	 * Read and written only inside synchronized(locker), from both the caller and the worker
	 * thread.
	 */
	private boolean isUpdating = false;
	private String mChannelUrl;
    private final Object locker = new Object();
	private String key;

	public SearchAdapter(Context context, String channelUrl, String key) {
		mChannelUrl = channelUrl;
		this.key = key;
		channels = new LinkedList<Channel>();
		mInflater = LayoutInflater.from(context);
		ops = ImageLoaderUtil.getDisplayImageOptions();
	}
	
	public void setCallBack(NetworkRequestCallBack callBack) {
		mCallBack = callBack;
	}
	
	public LinkedList<Channel> getProducts(){
		return channels;
	}
	
	public void updateChannelData(){
		ChannelHelper.instance().parseChannels(channels);
		notifyDataSetChanged();
	}
	public void doSearch(final String searchWord){
		String search = "";
		try {
			search = URLEncoder.encode(searchWord, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		String.format(mChannelUrl, search);
		// Check-and-set under one lock, so two overlapping calls cannot both start a worker; the
		// second returns at once.
		synchronized (locker) {
			if (isUpdating) {
				return;
		    }
			isUpdating = true;
		}
		// With no connection the flag is released before reporting, so a later call can try again.
		if(!BasicToolUtil.isConnectingToInternet(GlobalConfig.instance()
				.getApplicationContext())) {
			synchronized (locker) {
				isUpdating = false;
			}
			mHandler.sendEmptyMessage(NETWORK_UNREACHABLE);
		} else {
			// Old results disappear right away, before the worker starts.
			channels.clear();
			notifyDataSetChanged();
		    new Thread() {
		    	@Override
		    	public void run() {
		    		try{
		    			mHandler.sendEmptyMessage(UPDATE_WORK_START);
		    			// This local variable shadows the field, so the worker never touches the
		    			// adapter's list; only the handler swaps it in.
		    			LinkedList<Channel> channels = ChannelHelper.instance().searchLocal(searchWord);
		    			if(!ChannelHelper.instance().isDaquanEmpty()){
		    				channels = ChannelHelper.instance().ScreenChannel(channels);
		    			}
		    			Message msg = mHandler.obtainMessage();
		    			msg.obj = channels;
		    			msg.what = UPDATE_WORK_SUCCESS;
		    			mHandler.sendMessage(msg);
		    			// The flag is released after the result is queued, so a new search may
		    			// start before the handler has applied this one.
		    			synchronized (locker) {
		    				isUpdating = false;
		    			}
		    		} catch(Exception e) {
		    			synchronized (locker) {
		    				isUpdating = false;
		    			}
		    			mHandler.sendEmptyMessage(UPDATE_WORK_ERROR);
		    		}
		    	}
		    }.start();
		}
	}

	@Override
	public int getCount() {
		return channels.size();
	}

	@Override
	public Channel getItem(int position) {
		// Out-of-range positions return null instead of throwing.
		return position >= 0 && position < channels.size() ? channels.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row view is inflated only when none is offered for reuse, and its ViewHolder is kept
		// in the view's tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_item_timeline, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		Channel channel = channels.get(position);
		holder.channelName.setText(channel.getChannelName());
		String program = channel.getProgram();
		if (StringUtils.isEmpty(program)) {
			holder.channelProgram.setVisibility(View.GONE);
		} else {
			holder.channelProgram.setVisibility(View.VISIBLE);
			holder.channelProgram.setText(program);
		}
		String online = channel.getOnline();
		// An empty or "0" online count is shown as the tip_string_no text.
		if (StringUtils.isEmpty(online)
				|| "0".equals(online)) {
			online = convertView.getResources().getString(
					R.string.tip_string_no);
		}
		holder.onlinePeoples.setText(String.format(
				convertView.getResources().getString(
						R.string.wording_channel_online), online));
		ImageLoader.getInstance().displayImage(channel.getImgUrl(), holder.previewImage,
				ops);
		return convertView;
	}

	private static class ViewHolder {
		private ImageView previewImage = null;
		private TextView channelProgram = null;
		private TextView channelName = null;
		private TextView onlinePeoples = null;
		
		public ViewHolder(View view) {
			previewImage = (ImageView)view.findViewById(R.id.timeline_channel_preview);
			channelProgram = (TextView)view.findViewById(R.id.timeline_channel_program);
			channelName = (TextView)view.findViewById(R.id.timeline_channel_name);
			onlinePeoples = (TextView)view.findViewById(R.id.timeline_channel_online);
		}
	}
}
