/*
 * Shows the user's program reminders as a list with sticky day headers and per-row actions. Rows
 * come from PushManager's reminder list and are grouped by each program's day key: sectionIndices
 * holds the first row of each day, and both header ids and SectionIndexer lookups come from it. A
 * live program's row plays its channel when tapped. Any other row shows a delete button, which
 * removes every reminder sharing that push tag, and tapping the row opens its first discussion
 * bar. After the first row is drawn, its width is measured once and forced onto the content area
 * of every row.
 */
package com.gallano.fragment;

import air.fyzb3.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.gallano.FyzbEventControler;
import com.gallano.activity.FyzbPostBarTopicesActivity;
import com.gallano.channel.ChannelHelper;
import com.gallano.program.ChannelProgramUpgrade;
import com.gallano.push.PushManager;
import com.gallano.stat.FyzbStatService;
import com.gallano.util.BasicToolUtil;
import com.gallano.util.GlobalConfig;
import com.gallano.util.ImageLoaderUtil;
import com.gallano.util.StringUtils;
import com.gallano.util.UIUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RemindProgramAdapter extends BaseAdapter implements 
StickyListHeadersAdapter, SectionIndexer{
	
	private List<ChannelProgramUpgrade> programs = new ArrayList<ChannelProgramUpgrade>();
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Row position where each day section starts, in list order; it is rebuilt by updateData
	 * whenever programs changes.
	 */
	private int[] sectionIndices;
	/**
	 * Same numbers as sectionIndices, boxed, so getSections can return them as objects.
	 */
	private Integer[] sections;
	private GlobalConfig globalConfig = GlobalConfig.instance();
	private DeleteBtnListener deleteBtnListener;
	private PlayListener playListener;
	private EnterBarListener enterBarListener;
	private DisplayImageOptions ops;
	/**
	 * The first row view ever returned by getView; only this view gets the pre-draw listener that
	 * measures the row width.
	 */
	private View maskConvertView = null;
	/**
	 * Zero until onPreDraw measures maskConvertView; once nonzero, getView sets each row's content
	 * to this width.
	 */
	private int showWidth;
	private MyOnPreDrawListener onpredrawListener = new MyOnPreDrawListener();

	public RemindProgramAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		deleteBtnListener = new DeleteBtnListener();
		playListener = new PlayListener();
		enterBarListener = new EnterBarListener();
		// Sections are built after this assignment because initSectionIndices reads programs.
		programs = PushManager.getInstance().getAllRemindPrograms();
		ops = ImageLoaderUtil.getDisplayChannelIconImageOptions();
		
		int[] sectionIndices = initSectionIndices();
		Integer[] sections = initSections(sectionIndices);
		this.sections = sections;
		this.sectionIndices = sectionIndices;
	}

	@Override
	public int getCount() {
		return programs.size();
	}

	@Override
	public Object getItem(int position) {
		return programs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.view_item_custom, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ChannelProgramUpgrade channelProgram = programs.get(position);


		// Before the first measurement, rows keep their layout width; after it,
		// notifyDataSetChanged rebinds every row with the measured width.
		if(showWidth != 0){
			ViewGroup.LayoutParams lp = viewHolder.content.getLayoutParams();
			lp.width = showWidth;
			convertView.requestLayout();
		}
		
		viewHolder.program_info_time.setText(channelProgram.getTime24Hour());
		String program_info_cname = channelProgram.getChannelName();
		String program_info_title_up = channelProgram
				.getTitleUp();
		String program_info_title_down = channelProgram
				.getTitleDown();
		if (StringUtils.isEmpty(program_info_cname)) {
			viewHolder.program_info_cname.setVisibility(View.GONE);
		} else {
			viewHolder.program_info_cname.setVisibility(View.VISIBLE);
			viewHolder.program_info_cname.setText(program_info_cname);
		}
		if (StringUtils.isEmpty(program_info_title_up)) {
			viewHolder.program_info_title_up.setVisibility(View.GONE);
		} else {
			viewHolder.program_info_title_up.setVisibility(View.VISIBLE);
			viewHolder.program_info_title_up.setText(program_info_title_up);
		}
		if (StringUtils.isEmpty(program_info_title_down)) {
			viewHolder.program_info_title_down.setVisibility(View.GONE);
		} else {
			viewHolder.program_info_title_down.setVisibility(View.VISIBLE);
			viewHolder.program_info_title_down
					.setText(program_info_title_down);
		}
		// A live row can only be played, so its delete button is hidden and a tap on the content
		// plays the channel; other rows can be deleted or tapped to open the bar.
		if(channelProgram.isLive()){
			viewHolder.play_flag.setVisibility(View.VISIBLE);
			viewHolder.deleteBtn.setVisibility(View.GONE);
			// The row position is stored as a tag on every bind because recycled views carry old
			// tags; the shared listeners read it back with an Integer cast.
			viewHolder.content.setTag(position);
			viewHolder.content.setOnClickListener(playListener);
			viewHolder.fyzb_postbar_flag.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.play_flag.setVisibility(View.GONE);
			viewHolder.deleteBtn.setVisibility(View.VISIBLE);
			viewHolder.deleteBtn.setTag(position);
			viewHolder.deleteBtn.setOnClickListener(deleteBtnListener);
			viewHolder.content.setTag(position);
			viewHolder.content.setOnClickListener(enterBarListener);
			// The bar icon appears only when the program lists at least one bar id, matching what
			// EnterBarListener can open.
			if (channelProgram.getBarIDs().size() > 0) {
				viewHolder.fyzb_postbar_flag.setVisibility(View.VISIBLE);
			} else {
				viewHolder.fyzb_postbar_flag.setVisibility(View.INVISIBLE);
			}
		}
		// Runs on the first getView call only, so the adapter registers one listener in total.
		if (maskConvertView == null) {
			convertView.getViewTreeObserver().addOnPreDrawListener(
					onpredrawListener);
			maskConvertView = convertView;
		}
		return convertView;
	}
	
	/******* SectionIndexer methods ****/

	@Override
	public Object[] getSections() {
		return sections;
	}

	@Override
	public int getPositionForSection(int section) {
	    // Out-of-range sections are clamped to the first or last one; with indices [0,2,5],
	    // section 7 gives row 5 and section -3 gives row 0.
	    if (section >= sectionIndices.length) {
	        section = sectionIndices.length - 1;
	    } else if (section < 0) {
	        section = 0;
	    }
	    return sectionIndices[section];
	}

	@Override
	public int getSectionForPosition(int position) {
	    // Returns the section just before the first start that lies past the position; with
	    // indices [0,2,5], position 3 first fails at 5 (i=2) and gives section 1, and position 0
	    // fails at 2 and gives 0.
	    for (int i = 0; i < sectionIndices.length; i++) {
	        if (position < sectionIndices[i]) {
	            return i - 1;
	        }
	    }
	    // Positions at or after the last start fall in the last section; with [0,2,5], position 6
	    // gives 2.
	    return sectionIndices.length - 1;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		ChannelProgramUpgrade program = programs.get(position);
		HeaderViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.main_page_playbill_section_view,
			                                               parent, false);
			holder = new HeaderViewHolder(convertView);
			convertView.setTag(holder);
		} else {
		    holder = (HeaderViewHolder) convertView.getTag();
		}
		// header shows "today" or the month and day of the program
		Date date = new Date(System.currentTimeMillis());
		// Compares year, month and day-of-month through the Date getters, so any time on the same
		// calendar day counts as today.
		if(date.getYear() == program.getDate().getYear()
				&& date.getMonth() == program.getDate().getMonth()
				&& date.getDate() == program.getDate().getDate()){
			holder.section_date.setText("今天");
		}else{
			// Date.getMonth is zero-based, so 1 is added; a program on 5 March shows month 2+1 and
			// day 5 as "3月5日".
			holder.section_date.setText(program.getDate().getMonth()+1+"月"+program.getDate().getDate()+"日");
		}
	    return convertView;
	}
	
	@Override
	public long getHeaderId(int position) {
	    // Every row in one day section returns the same id, so the sticky list shows one header
	    // per day.
	    return getSectionForPosition(position);
	}
    
    private static class HeaderViewHolder {
        TextView section_date;

        public HeaderViewHolder(View view) {
        	section_date = (TextView)view.findViewById(R.id.section_date);
        	
        }
	}
	
	/**
	 * Pass false when programs was changed locally and only the sections need rebuilding; the
	 * sections are rebuilt before notifyDataSetChanged so headers never use stale indices.
	 */
	public void updateData(boolean shouldRefreshData){

		if(shouldRefreshData){
			programs = PushManager.getInstance().getAllRemindPrograms();
		}
                
		sectionIndices = initSectionIndices();
		sections = initSections(sectionIndices);
		notifyDataSetChanged();
	}
	/**
	 * Maps 0 to Sunday through 6 to Saturday using localized strings; any other value returns an
	 * empty string.
	 */
	private String getCustomDay(int day){
		String customDay = "";
		switch (day) {
		case 0:
			customDay = globalConfig.getApplicationContext().getResources().getString(R.string.tip_sunday);
			break;
		case 1:
			customDay = globalConfig.getApplicationContext().getResources().getString(R.string.tip_monday);
			break;
		case 2:
			customDay = globalConfig.getApplicationContext().getResources().getString(R.string.tip_tuesday);
			break;
		case 3:
			customDay = globalConfig.getApplicationContext().getResources().getString(R.string.tip_wednesday);
			break;
		case 4:
			customDay = globalConfig.getApplicationContext().getResources().getString(R.string.tip_thursday);
			break;
		case 5:
			customDay = globalConfig.getApplicationContext().getResources().getString(R.string.tip_friday);
			break;
		case 6:
			customDay = globalConfig.getApplicationContext().getResources().getString(R.string.tip_saturday);
			break;

		default:
			break;
		}
		return customDay;
	}
	//section=day
 	private int[] initSectionIndices() {
 	    // Maps each day key to its first row; a key seen again later is skipped, so days
 	    // [A,A,B,B,B,C] give indices [0,2,5].
 	    Map<String, Integer> indiceMap = new HashMap<String, Integer>();
 	    ArrayList<Integer> indices = new ArrayList<Integer>();
 	    for (int i = 0; i < programs.size(); i++) {
 	    	ChannelProgramUpgrade program = programs.get(i);    
            String key = program.getDay();    
 	        if (!indiceMap.containsKey(key)) {
 	            indiceMap.put(key, i);
 	            indices.add(i);
 	        }
 	    }
 	    
 	    int[] sectionIndices = new int[indices.size()];    
 	    for (int i = 0; i < sectionIndices.length; i++) {
 	        sectionIndices[i] = indices.get(i);
 	    }
 	    
 	    return sectionIndices;
 	}

 	private Integer[] initSections(int[] sectionIndices) {    
 	    // Boxes each start position, giving an array of the same length and order.
 	    Integer[] sections = new Integer[sectionIndices.length];
 	    
 	    for (int i = 0; i < sectionIndices.length; i++) {
 	        sections[i] = sectionIndices[i];
 	    }
 	    
 	    return sections;
 	}
 	/****** ViewHolder class******/
 	private static class ViewHolder {
		/**
		 * Holds child views found once per inflated row so rebinding does no further view lookups.
		 */
		ImageView fyzb_postbar_flag;
		TextView program_info_time;
		TextView program_info_cname;
		TextView program_info_title_up;
		TextView program_info_title_down;
		LinearLayout content;
		ImageButton deleteBtn;
		TextView play_flag;

		public ViewHolder(View view) {
			content = (LinearLayout)view.findViewById(R.id.view_content);
			fyzb_postbar_flag = (ImageView) view
					.findViewById(R.id.fyzb_postbar_flag);
			program_info_time = (TextView) view
					.findViewById(R.id.program_info_time);
			program_info_cname = (TextView) view
					.findViewById(R.id.program_info_cname);
			program_info_title_up = (TextView) view
					.findViewById(R.id.program_info_title_up);
			program_info_title_down = (TextView) view
					.findViewById(R.id.program_info_title_down);
			deleteBtn = (ImageButton)view.findViewById(R.id.delete_btn);
			play_flag = (TextView)view.findViewById(R.id.play_flag);
		}
	}
 	/******** Event Listener.********/
	class DeleteBtnListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Without a connection, nothing is removed and only a toast is shown.
			if(!BasicToolUtil.isConnectingToInternet(context)){
				UIUtils.showToast(context, "网络连接异常,请检查网络连接.");
				return;
			}
			// Captures the clicked program before removal, because removal shifts the positions
			// stored in the tags.
			int position = (Integer)v.getTag();
			ChannelProgramUpgrade program = programs.get(position);
			
			// Removes every program whose push tag equals the clicked one's, not just the clicked
			// row.
			Iterator<ChannelProgramUpgrade> iterator = programs.iterator();
			while(iterator.hasNext()){
				ChannelProgramUpgrade currentProgram = iterator.next();
				if(StringUtils.isEquals(currentProgram.getPushTag(), program.getPushTag())){
					iterator.remove();
				}
			}
			PushManager.getInstance().removeTagIfNeed(program.getPushTag());
			
			// The list was already edited here, so the data is not fetched again; only sections
			// and rows are rebuilt.
			updateData(false);
		}
		
	}
	class PlayListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
	   	    int position = (Integer)v.getTag();
	   	    ChannelProgramUpgrade program = programs.get(position);
	   	    String cid = program.getCid();
			FyzbStatService.instance().onPageView("chooseHome_unknow");
			// The adapter's context must be an Activity for this cast; the owning activity is
			// passed in when the adapter is built.
			FyzbEventControler.playChannel((Activity)context, ChannelHelper
					.instance().getChannelInfo(cid), false);
		}
		
	}
	class EnterBarListener implements View.OnClickListener{

		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
	   	    int position = (Integer)v.getTag();
	   	    ChannelProgramUpgrade program = programs.get(position);
            // 进入对应的贴吧
		   	 if (program.getBarIDs().size() > 0) {
		   		 // Only the first bar id is opened, even when a program has several.
		   		 String barID = program.getBarIDs().get(0);
		   		 Intent intent = new Intent(context,FyzbPostBarTopicesActivity.class);
				 intent.putExtra("postbarId", barID);
				 intent.putExtra("postbarName","未知吧");
				 context.startActivity(intent);
				 // Records four page views: two general ones and two that carry the bar id.
				 FyzbStatService.instance().onPageView("bar");
				 FyzbStatService.instance().onPageView("bar_norealtime"+barID);
	             FyzbStatService.instance().onPageView("barFromPrsn");
	             FyzbStatService.instance().onPageView("barFromPrsn_norealtime"+barID);
	             
		   	    } else {
			   		UIUtils.showToast(GlobalConfig.instance().getApplicationContext(),"该节目暂无对应的讨论吧.");
				}

		}
		
	}
	private class MyOnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

		@SuppressWarnings("deprecation")
		@Override
		public boolean onPreDraw() {
			// Measures only while showWidth is still zero, then detaches itself so later frames
			// draw normally.
			if (showWidth == 0) {
				showWidth = maskConvertView.getWidth();
				if (maskConvertView != null) {
					maskConvertView.getViewTreeObserver()
							.removeOnPreDrawListener(onpredrawListener);
				}
				notifyDataSetChanged();
				// Returning false cancels this draw pass, so the list redraws with the rows
				// rebound at the measured width.
				return false;
			}
			return true;
		}
	 }
}
