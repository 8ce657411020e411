/*
 * Lists the channels of one combined group and starts playback when a row is tapped. Rows come
 * from the public static realChannels list, which this class reads but never fills. Each entry's
 * _id is resolved through ChannelHelper to a Channel, which supplies the thumbnail, titles, online
 * count and play icon. The title bar shows the title intent extra, and its left button goes back.
 * Tapping a row's mask passes the Channel stored in its tag to FyzbEventControler.playChannel,
 * after a page view is logged.
 */
package com.gallano.activity;

import air.fyzb3.R;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallano.Constants;
import com.gallano.FyzbEventControler;
import com.gallano.channel.Channel;
import com.gallano.channel.ChannelHelper;
import com.gallano.program.ChannelCombinedInter;
import com.gallano.stat.FyzbStatService;
import com.gallano.util.ImageLoaderUtil;
import com.gallano.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 合体频道列表
 * @see ChannelCombinedInter
 *
 */
public class FyzbCombinedPlayActivity extends FyzbBaseActivity {

	private ChannelDataAdapter channelDataAdapter = null;
	private PlayBtnListener listener;
	private View mTitleView;
	private TextView mTitle;
	private Button btnLeft;
	/**
	 * The adapter reads this shared static list on every call without copying it, so entries added
	 * elsewhere only appear after the adapter is notified.
	 */
	public static ArrayList<ChannelCombinedInter> realChannels = new ArrayList<ChannelCombinedInter>();
	protected ListView channelList;
	private DisplayImageOptions ops;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_combined_channel_activity);
		
		listener = new PlayBtnListener();
		mTitleView = findViewById(R.id.fyzb_title_bar);
        mTitle = (TextView) mTitleView.findViewById(R.id.fyzb_title_bar_title);
        btnLeft = (Button)mTitleView.findViewById(R.id.fyzb_title_btn_left);
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
        channelList = (ListView) findViewById(R.id.combined_channel_list);
		ops = ImageLoaderUtil.getDisplayImageOptions();
		getIntent().getStringArrayExtra("channels");
		String title = getIntent().getStringExtra("title");
        mTitle.setText(title);

		channelDataAdapter = new ChannelDataAdapter();
		channelList.setAdapter(channelDataAdapter);
		channelDataAdapter.notifyDataSetChanged();
	}
	
	class ChannelDataAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Count and items come straight from realChannels, so row positions match its indexes
			// one to one.
			return realChannels.size();
		}

		@Override
		public Object getItem(int pos) {
			return realChannels.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(final int pos, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.all_channel_item_layout, parent, false);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Each entry only supplies an _id and uname; the display data comes from
			// ChannelHelper. If no channel is found, the row's views are cleared.
			Channel channel = ChannelHelper.instance().getChannelInfo(realChannels.get(pos)._id);
			if (null != channel) {
				if (StringUtils.isNotEmpty(channel.getImgUrl())) {
					ImageLoader.getInstance().displayImage(channel.getImgUrl(), viewHolder.thumb, ops);
				} else {
					
					viewHolder.thumb.setImageResource(R.drawable.no_thumb_bg);
				}

				// The Channel is stored as the mask's tag so PlayBtnListener can read it back.
				// Rows with no resolved channel have their listener removed below.
				viewHolder.home_page_live_item_mask.setOnClickListener(listener);
				viewHolder.home_page_live_item_mask.setTag(channel);
				
				 // The category's fake ids are turned into a string and searched for
				 // ZHUBO_PRIMARY_ID. For a match, the second line shows the entry's uname, or is
				 // hidden when uname is null.
				 if(channel.getCategoryInfo()!=null&&channel.getCategoryInfo().getFakeIds()!=null&&channel.getCategoryInfo().getFakeIds().toString().contains(Constants.HARDCODES.ZHUBO_PRIMARY_ID)){//新的主播频道
					 viewHolder.titleUp.setText(channel.getChannelName());
	            		if(realChannels.get(pos).uname!=null){
	            			viewHolder.titleDown.setVisibility(View.VISIBLE);
	            			viewHolder.titleDown.setText(realChannels.get(pos).uname);
	            		}else{
	            			viewHolder.titleDown.setVisibility(View.GONE);
	            		}
	             }else{
	            	 // Other channels show the program title above the channel name, or only the
	            	 // channel name when no program is set.
	            	 if (StringUtils.isEmpty(channel.getProgram())) {
							viewHolder.titleUp.setText(channel.getChannelName());
							viewHolder.titleDown.setVisibility(View.GONE);
					} else {
						viewHolder.titleUp.setText(channel.getProgram());
						viewHolder.titleDown.setVisibility(View.VISIBLE);
						viewHolder.titleDown.setText(channel.getChannelName());
						 }
	             }

				viewHolder.onLine.setText(channel.getOnline());

				// A status of bad changes only the play icon. The mask keeps its click listener.
				if (StringUtils.isEquals("bad", channel.getStatus())) {
					viewHolder.goto_play_btn.setImageResource(R.drawable.play_btn_disable);
				} else {
					viewHolder.goto_play_btn.setImageResource(R.drawable.v5_main_page_item_play_btn);
				}
			} else {
				// Cancelling the pending image load matters for recycled rows: a load started for
				// an earlier position could otherwise still finish into this thumbnail.
				ImageLoader.getInstance().cancelDisplayTask(viewHolder.thumb);
				viewHolder.thumb.setImageResource(R.drawable.no_thumb_bg);
				viewHolder.home_page_live_item_mask.setOnClickListener(null);
				viewHolder.home_page_live_item_mask.setTag(null);
				viewHolder.titleUp.setText("");
				viewHolder.titleDown.setText("");
				viewHolder.titleDown.setVisibility(View.GONE);
				viewHolder.onLine.setText("");
			}
			return convertView;
		}
	}
	private static class ViewHolder {
		ImageView goto_play_btn;
		TextView titleUp;
		View home_page_live_item_mask;
		
		ImageView thumb;
		
		TextView onLine;
		
		TextView titleDown;

		public ViewHolder(View view) {
			goto_play_btn = (ImageView) view.findViewById(R.id.goto_play_btn);
			home_page_live_item_mask = view.findViewById(R.id.all_channel_live_item_mask);
			thumb = (ImageView) view.findViewById(R.id.all_channel_item_thumb);
			titleUp = (TextView) view.findViewById(R.id.all_channel_item_title_up);
			onLine = (TextView) view.findViewById(R.id.all_channel_item_online);
			titleDown = (TextView) view.findViewById(R.id.all_channel_item_title_down);
		}
	}
	
	class PlayBtnListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The tag is the Channel set in getView. The listener is attached only while a channel
			// was found, so the tag is present whenever this runs.
			Channel channel = (Channel) v.getTag();
			FyzbStatService.instance().onPageView("chooseCombined");
			FyzbEventControler.playChannel(FyzbCombinedPlayActivity.this, channel);
		}
	}
}
