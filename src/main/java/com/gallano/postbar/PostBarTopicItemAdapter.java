/*
 * Binds a list of Topic posts to list rows, storing a ViewHolder in each row's tag so recycled
 * rows skip the view lookups. updateData swaps in a new list of topics and addData appends more,
 * and both refresh the list. getlastTime and getCtime expose timestamps of the last topic. Each
 * row shows marker icons for pictures, votes, links and popular posts, sizes the title around
 * them, and formats the last-activity time relative to now.
 */
package com.gallano.postbar;

import air.fyzb3.R;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallano.postbar.datamanager.entityclass.Topic;
import com.gallano.util.UIUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 即时版块帖子列表适配器
 */
public class PostBarTopicItemAdapter extends BaseAdapter {
	// 上下文Context
	private Context mContext;
	private LayoutInflater inflater;

	/**
	 * Shared with the caller: updateData stores the caller's list itself, so addData grows that
	 * same list.
	 */
	private ArrayList<Topic> postbarDates;

	public PostBarTopicItemAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	public void updateData(ArrayList<Topic> date) {
		// A null or empty list leaves the current data in place but still refreshes the views.
		if (date != null && date.size() > 0) {
			postbarDates = date;
		}
		notifyDataSetChanged();
	}

	public void addData(ArrayList<Topic> date) {
		// Appends to the list set by updateData, so call this only after updateData has supplied a
		// non-empty list.
		if (date != null && date.size() > 0) {
			postbarDates.addAll(date);
		}
		notifyDataSetChanged();
	}
	
	public long getlastTime(){
		// Both getters read the last topic in the list and return 0 when there is none.
		return postbarDates != null && postbarDates.size()>0 ? postbarDates.get(postbarDates.size()-1).getLastTime():0;
	}

	public long getCtime() {
		return postbarDates != null && postbarDates.size()>0 ? postbarDates.get(postbarDates.size() - 1).getCtime():0;
	}
	@Override
	public int getCount() {
		return postbarDates == null ? 0 : postbarDates.size();
	}

	@Override
	public Topic getItem(int i) {
		return postbarDates == null ? null : postbarDates.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	// 布局对应的Holder类
	class ViewHolder {
		private ImageView iv_picture;// 图片
		private ImageView iv_vote,iv_video;// 投票、视频
		private ImageView iv_fire_image;//热贴
		private TextView tv_postbar_item_title;//标题
		private TextView tv_postbar_item_name;//姓名
		private TextView tv_postbar_item_up,tv_postbar_item_comment;//点赞,评论
		private TextView tv_postbar_item_time;//时间

		/**
		 * 构造方法初始化holder
		 */
		public ViewHolder(View v) {
			iv_picture = (ImageView) v.findViewById(R.id.iv_image_icon);
			iv_vote = (ImageView) v.findViewById(R.id.iv_vote);
			iv_video = (ImageView) v.findViewById(R.id.iv_video);
			iv_fire_image = (ImageView) v.findViewById(R.id.iv_fire_image);
			tv_postbar_item_title = (TextView) v.findViewById(R.id.tv_postbar_item_title);
			tv_postbar_item_name = (TextView) v.findViewById(R.id.tv_postbar_item_name);
			tv_postbar_item_comment = (TextView) v.findViewById(R.id.tv_postbar_item_comment);
			tv_postbar_item_up = (TextView) v.findViewById(R.id.tv_postbar_item_up);
			tv_postbar_item_time = (TextView) v.findViewById(R.id.tv_postbar_item_time);
		}
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_postbar_topices_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		Topic item = postbarDates.get(position);
		
		
		if(item.getMsgContent().getUrls() != null && item.getMsgContent().getUrls().size() != 0)
			holder.iv_picture.setVisibility(View.VISIBLE);
		else holder.iv_picture.setVisibility(View.GONE);
		if(item.getMsgContent().getVoteInfo() != null)
			holder.iv_vote.setVisibility(View.VISIBLE);
		else holder.iv_vote.setVisibility(View.GONE);
		if(item.getMsgContent().getLinkInfos() != null)
			holder.iv_video.setVisibility(View.VISIBLE);
		else holder.iv_video.setVisibility(View.GONE);


		int 	iReply = item.getUp();
		// The popular marker shows when the up count exceeds 10, so 11 shows it and 10 does not.
		if(iReply > 10)
			holder.iv_fire_image.setVisibility(View.VISIBLE);
		else holder.iv_fire_image.setVisibility(View.GONE);

		// mContext must be an Activity here, because it is cast to one to read the screen width.
		DisplayMetrics dm = new DisplayMetrics();
        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int itemWidth = dm.widthPixels;
		// The title's maximum width is the screen width less a margin from UIUtils.getPixels. The
		// margin uses 78 when both the vote and link icons show, 26 when neither shows and 48 when
		// exactly one does.
		if(item.getMsgContent().getVoteInfo() != null && item.getMsgContent().getLinkInfos() != null)
			holder.tv_postbar_item_title.setMaxWidth(itemWidth - UIUtils.getPixels(1,78));
		else if(item.getMsgContent().getVoteInfo() == null && item.getMsgContent().getLinkInfos() == null)
			holder.tv_postbar_item_title.setMaxWidth(itemWidth - UIUtils.getPixels(1,26));
		else holder.tv_postbar_item_title.setMaxWidth(itemWidth - UIUtils.getPixels(1,48));

		holder.tv_postbar_item_title.setText(item.getTitle());
		holder.tv_postbar_item_name.setText(item.getUname());
		holder.tv_postbar_item_comment.setText(String.valueOf(item.getReply()));
		holder.tv_postbar_item_up.setText(String.valueOf(item.getUp()));
		
		// Elapsed time is split into whole days, then the hours and minutes left over. For
		// 12,300,000 ms, day is 0, hour is 3 and minute is 205 - 180 = 25, so the hours-ago text
		// is shown. An elapsed time of a day or more shows the MM-dd date instead.
		long time = System.currentTimeMillis() - item.getLastTime();
		long day = time/(24*3600*1000);
		long hour = time/(3600*1000) - day*24;
		long minute = time/(60*1000) - day*24*60 - hour*60;
		SimpleDateFormat fm = new SimpleDateFormat("MM-dd");
		String timeDesc = fm.format(new Date(item.getLastTime()));
		// A zero or negative elapsed time, meaning a last time at or after now, is shown the same
		// as an elapsed time under a minute.
		if(time > 0){
			if(day == 0){
				if(hour == 0){
					if(minute == 0){
						holder.tv_postbar_item_time.setText("刚刚");
					}else{
						holder.tv_postbar_item_time.setText(minute + "分钟前");
					}
				}else{
					holder.tv_postbar_item_time.setText(hour + "小时前");
				}
			}else{
				holder.tv_postbar_item_time.setText(timeDesc);
			}
		}else{
			holder.tv_postbar_item_time.setText("刚刚");
		}

		return convertView;
	}
}
