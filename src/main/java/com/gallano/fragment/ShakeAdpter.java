/*
 * Fetches a short list of recommended channel records and shows them as list rows with a preview
 * image, name, program and online text. updateChannelData runs the HTTP request on a worker thread
 * and posts the parsed list, or an error, to the adapter's Handler. The Handler drops records that
 * were recently shown and, if nothing is left, falls back to random local channels. It then
 * replaces data and tells the optional callback whether the shown list has entries. isWorking,
 * guarded by locker, stops a second request from starting while one is still running.
 */
package com.gallano.fragment;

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
import com.gallano.channel.ChannelParser;
import com.gallano.fun.FunTagEnum;
import com.gallano.fun.ShakeRecord;
import com.gallano.util.BasicToolUtil;
import com.gallano.util.GlobalConfig;
import com.gallano.util.HttpUtil;
import com.gallano.util.ImageLoaderUtil;
import com.gallano.util.LogOut;
import com.gallano.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 随机功能的适配器
 */
public class ShakeAdpter extends BaseAdapter{
	
	private DisplayImageOptions ops = null;
	private LayoutInflater inflater = null;
	private DataRequestCallBack callBack = null;
	/**
	 * WORKING_START is sent when a request begins, but handleMessage has no case for it.
	 * SUCCESSFUL carries the parsed list in msg.obj; ERROR carries nothing.
	 */
	private static final int WORKING_START = 1;
	private static final int WORKING_SUCCESSFUL = 2;
	private static final int WORKING_ERROR = 3;
	/**
	 * isWorking is set on the calling thread and cleared on the worker thread, so every read and
	 * write goes through this lock.
	 */
	private final Object locker = new Object();
	private boolean isWorking = false;
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that created
	 * the adapter; data and notifyDataSetChanged are only touched there.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WORKING_SUCCESSFUL:
				ArrayList<ShakeRecord> records = null;
				try {
					if(msg.obj!=null) {
						// Unchecked cast of the worker's list; if the cast throws, records stays
						// null.
						records = (ArrayList<ShakeRecord>)msg.obj;
					}
				}catch(Exception e) {}
				
				// Holds recently shown records tagged XXX, which are the only ones kept as a
				// fallback when the whole server list is filtered out.
				ArrayList<ShakeRecord> xxxList = new ArrayList<ShakeRecord>();
				if(records!=null) {
					Iterator<ShakeRecord> iterator = records.iterator();
					while(iterator.hasNext()) {
						ShakeRecord shakeRecord = iterator.next();
						if(ChannelHelper.instance().isRecentShowed(shakeRecord)) {
							// Removing through the iterator is what allows dropping entries during
							// the loop without a ConcurrentModificationException.
							iterator.remove();
							if(shakeRecord.getTag().contains(FunTagEnum.XXX.name())) {
								xxxList.add(shakeRecord);
							}
							
						}else if(shakeRecord.getTag().contains(FunTagEnum.XXX.name())){}
					}
				}
				
				// If every fetched record was recently shown, the set-aside XXX records are shown
				// again. Example: server gives [a(XXX, shown), b(shown)]; both are removed,
				// xxxList is [a], and records becomes [a].
				if(records.isEmpty()) {
					for(ShakeRecord record:xxxList) {
						records.add(record);
					}
					xxxList.clear();
				}
				
				if(records.isEmpty()) {
					// Only when both server sources are empty are random local channels used.
					records = random();
				}
				if(!records.isEmpty()) {
					// saveRecord also trims the list to three in place, so data never holds more
					// than three records from this path.
					saveRecord(records);
					data = records;
					notifyDataSetChanged();
				}
				if(callBack!=null) {
					// If nothing could be shown, data keeps its previous contents, so the flag
					// describes the old list.
					callBack.onFinish(!data.isEmpty());
				}
				break;
			case WORKING_ERROR:
				// On error, data is replaced even when random() returns an empty list.
				data = random();
				notifyDataSetChanged();
				if(callBack!=null) {
					callBack.onFinish(!data.isEmpty());
				}
				break;
			}
		}
		
	};
	private List<ShakeRecord> data = new ArrayList<ShakeRecord>();
	private static class ViewHolder{
		private ImageView previewImage = null;
		private TextView channelName = null;
		private TextView channelProgram = null;
		private TextView channelOnline = null;
		public ViewHolder(View view){
			previewImage = (ImageView) view.findViewById(R.id.fyzb_channel_preview);
			channelProgram = (TextView) view.findViewById(R.id.fyzb_channel_program);
			channelName = (TextView) view.findViewById(R.id.fyzb_channel_name);
			channelOnline = (TextView) view.findViewById(R.id.fyzb_channel_online);
		}
	}
	
	public ShakeAdpter(Context context) {
		inflater = LayoutInflater.from(context);
		ops = ImageLoaderUtil.getDisplayImageOptions();
	}
	
	public void setCallback(DataRequestCallBack callBack) {
		this.callBack = callBack;
	}
	
	/**
	 * Keeps the first three records, removing the rest from the caller's list and persisting only
	 * the kept ones. Example: five records give three saves, and records four and five are
	 * removed.
	 */
	private void saveRecord(ArrayList<ShakeRecord> records) {
		int num=0;
		Iterator<ShakeRecord> iterator = records.iterator();
		while(iterator.hasNext()) {
			ShakeRecord record = iterator.next();
			num++;
			if(num>3) {
				iterator.remove();
				continue;
			}
			ChannelHelper.instance().saveShakeRecord(record);
		}
	}
	
	@SuppressWarnings("unchecked")
	private ShakeRecord randomData() {
		ShakeRecord data = null;
		// The cast requires getChannelsByType to return a LinkedList.
		LinkedList<Channel> channels = (LinkedList<Channel>) ChannelHelper.instance().getChannelsByType(-2);
		// With zero or one channel of type -2, no record is made and null is returned.
		if(channels.size()>1) {
			int index = (int) Math.floor(BasicToolUtil.random(channels.size()-1));
			Channel channel = channels.get(index);
			data = new ShakeRecord();
			data.fillWithChannel(channel);
			data.setTag(FunTagEnum.RANDOM);
		}
		return data;
		
	}
	
	/**
	 * Makes three independent draws and skips a draw that records.contains already holds, so the
	 * result has zero to three records.
	 */
	private ArrayList<ShakeRecord> random() {
		ArrayList<ShakeRecord> records = new ArrayList<ShakeRecord>();
		//生成随机推荐数据
    	ShakeRecord data = randomData();
    	if(data!=null) {
    		records.add(data);
    	}
    	
    	data = randomData();
    	if(data!=null && !records.contains(data)) {
    		records.add(data);
    	}
    	
    	data = randomData();
    	if(data!=null && !records.contains(data)) {
    		records.add(data);
    	}
    	return records;
	}
	
	public void updateChannelData() {
		// The check and the set happen in one synchronized block, so two callers cannot both start
		// a request.
		synchronized (locker) {
			if(isWorking) {
				return;
			}
			isWorking = true;
		}
		new Thread(){

			@Override
			public void run() {
				try {
					GlobalConfig config = GlobalConfig.instance();
					ShakeAdpter.this.handler.sendEmptyMessage(WORKING_START);
					
					// The cookie joins the global cookie with the location, contact number and
					// device ID, separated by semicolons; location and number are added only when
					// present.
					String cookie = config.getGlobalCookie().getCookie();
					if (config.getLocation()!=null) {
					    cookie += ';' + config.getLocation().toCookie();
					}
					if(StringUtils.isNotEmpty(config.getContactNum())) {
						cookie += ";" + "num=" + config.getContactNum();
					}
					cookie += ";" + "uid=" + config.getDeviceID();
					LogOut.d("ShakeRequest");
					
					String url = "http://shake.service.example:8080/MobileWebServer/shaking";
					String response = HttpUtil.getRequestStrive(url, null,cookie);
					
					ArrayList<ShakeRecord> data = new ArrayList<ShakeRecord>();
					// parseShakeData fills data and reports success; a false result is treated
					// like a failed request.
					if(ChannelParser.parseShakeData(response,data)) {
						Message msg = ShakeAdpter.this.handler.obtainMessage(WORKING_SUCCESSFUL);
						msg.obj = data;
						ShakeAdpter.this.handler.sendMessage(msg);
					}else{
						ShakeAdpter.this.handler.sendEmptyMessage(WORKING_ERROR);
					}
					
					// The flag is cleared after the result is posted. The catch also clears it and
					// posts ERROR, so any exception ends with random fallback data.
					synchronized (locker) {
						isWorking = false;
					}
				}catch(Exception e) {
					synchronized (locker) {
						isWorking = false;
					}
					ShakeAdpter.this.handler.sendEmptyMessage(WORKING_ERROR);
				}
			}
			
		}.start();
	}
	
    public void removeItem(int index){
	  // Out-of-range indexes are ignored without refreshing the list.
	  if(index>=0 && index<data.size()){
		  data.remove(index);
		  notifyDataSetChanged();
	  }
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public ShakeRecord getItem(int position) {
		// Returns null outside the range, while getView indexes data directly.
		if(position>=0 && position<data.size()){
			return data.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView==null){
			convertView = inflater.inflate(R.layout.view_item_shake, parent,false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		ShakeRecord data = this.data.get(position);
		holder.channelName.setText(data.getChannelName());
		
        String program = data.getProgram();  
		// An empty program hides its line so the row collapses. It is set back to VISIBLE because
		// rows are recycled.
		if(StringUtils.isEmpty(program)) {
			holder.channelProgram.setVisibility(View.GONE);
		}else {
			holder.channelProgram.setVisibility(View.VISIBLE);
			holder.channelProgram.setText(program);
		}
		
		String msg = data.getMsg();
		// A message takes precedence over the online count. A missing count is replaced by the
		// tip_string_no text before being formatted into wording_channel_online.
		if(StringUtils.isNotEmpty(msg)) {
			holder.channelOnline.setText(msg);
		}else {
			String online = data.getOnline();
			if(StringUtils.isEmpty(online)) {
				online = convertView.getResources().getString(R.string.tip_string_no);
			}
			holder.channelOnline.setText(String.format(convertView.getResources().getString(R.string.wording_channel_online),online));
		}
		
		ImageLoader.getInstance().displayImage(data.getImgUrl(), holder.previewImage,ops);
		return convertView;
	}

}
