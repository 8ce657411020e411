/*
 * Shows the channels of one type as rows grouped under sticky section headers by secondary type,
 * and each row can slide sideways to reveal an action area. The constructor and updateData load
 * channels from ChannelHelper, compute sectionIndices first and then sections from them; the
 * SectionIndexer and header methods read both arrays. getView binds each row and attaches shared
 * listeners. The first bound row registers a pre-draw listener that records its width into
 * showWidth and forces a rebind. MyTouchListener snaps rows open or shut on release, and it tracks
 * lastScrollView so opening one row closes the previously opened one. onDestory nulls the context
 * and the listeners.
 */
package com.gallano.fragment;

import air.fyzb3.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.gallano.FyzbEventControler;
import com.gallano.activity.PlaybillActivity;
import com.gallano.channel.Channel;
import com.gallano.channel.ChannelHelper;
import com.gallano.channel.ClassifyObject;
import com.gallano.stat.FyzbStatProxy;
import com.gallano.stat.FyzbStatService;
import com.gallano.stat.StatEnum;
import com.gallano.util.ImageLoaderUtil;
import com.gallano.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 侧滑item adapter
 */
public class StickyListAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {
	
	private LayoutInflater inflater;
	private Context context;
	private DisplayImageOptions ops;
	/**
	 * Zero until the first row is measured by MyOnPreDrawListener; getView only resizes content
	 * once this is non-zero.
	 */
	private int showWidth;
	/**
	 * Online count at or above which the hot badge is shown; the constructor replaces the 1000
	 * default with a resource value.
	 */
	private int show_hot_offcut_threshold = 1000;

	/**滑动记录view*/
	private View lastScrollView = null;
	/**主要用此View获取item宽度*/
	private View maskConvertView = null;
	
	private MyOnPreDrawListener onpredrawListener = new MyOnPreDrawListener();
	private MyTouchListener touchListener = new MyTouchListener();	
	private ShowPlayBillListener showPlayBillListener = new ShowPlayBillListener();
	private ContentClickListener contentClickListener = new ContentClickListener();
	private ContentLongClickListener longClickListener = new ContentLongClickListener();
	
	
	/**
	 * Reads the channel that getView stored in the view's tag and opens PlaybillActivity with the
	 * channel's id and name as extras.
	 */
	private class ShowPlayBillListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v){
			Channel channel = (Channel) v.getTag();
			Intent intent = new Intent(context, PlaybillActivity.class);
			intent.putExtra("channelID", channel.getChannelID());
			intent.putExtra("channelName", channel.getChannelName());
			context.startActivity(intent);
		}
		
	}
	
	/**
	 * Logs two page views on every tap, but logs the play event only when playChannel reports
	 * success. The cast requires the adapter's context to be an Activity.
	 */
	private class ContentClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v){
			Channel channel = (Channel) v.getTag();
			FyzbStatService.instance().onPageView("chooseAll_all");
			FyzbStatService.instance().onPageView("chooseAll");
			if(FyzbEventControler.playChannel((Activity) context, channel, false)){
				FyzbStatProxy.instance().onEvent(context, StatEnum.PLAYER, "play_from_daquan");
			}
		}
		
	}
	
	/**
	 * Returning true consumes the long press, so the content's click listener does not also fire.
	 */
	private class ContentLongClickListener implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			Channel channel = (Channel) v.getTag();
			if(channel != null){
				FyzbEventControler.subscribeChannel((Activity) context, channel);
				FyzbStatProxy.instance().onEvent(context, StatEnum.FAVORITE, "favorite_from_page");
			}
			return true;
		}
	}
	
	/**
	 * On release, a row scrolled less than half the action width snaps shut; otherwise the
	 * previously opened row is closed and this one opens to the full action width. Example: action
	 * width 200, scrollX 80 is below 100 and closes; scrollX 120 opens to 200. Other actions
	 * return false and are left to normal handling.
	 */
	private class MyTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean consume = false;
			switch(event.getAction()) {
				case MotionEvent.ACTION_UP:
					ViewHolder holder = (ViewHolder) v.getTag();
					int sx = holder.hSView.getScrollX();
					int aw = holder.action.getWidth();
					if(sx < aw/2){
						holder.hSView.smoothScrollTo(0, 0);
					}else{
						if(lastScrollView != null){
							((ViewHolder)lastScrollView.getTag()).hSView.smoothScrollTo(0, 0);
						}
						holder.hSView.smoothScrollTo(aw, 0);
						lastScrollView = v;
					}
					consume = true;
					break;
			}
			return consume;
		}
		
	}
	
	/**
	 * Runs before the first row is drawn: it reads that row's width, unregisters itself, and
	 * rebinds all rows so getView can apply the width. Returning false cancels this one frame so
	 * rows are not drawn at the old width; once showWidth is set it returns true.
	 */
	private class MyOnPreDrawListener implements ViewTreeObserver.OnPreDrawListener{
		public boolean onPreDraw() {
			if(showWidth == 0){
				showWidth = maskConvertView.getWidth();
				if(maskConvertView != null){
					maskConvertView.getViewTreeObserver().removeOnPreDrawListener(onpredrawListener);
				}
				notifyDataSetChanged();
				return false;
			}
			return true;
		}
		
	}
	
	private DataRequestCallBack mCallBack;

	/**
	 * channelType must be set before channels load, and initSections must run after
	 * initSectionIndices because it reads those indices.
	 */
	public StickyListAdapter(Context context,int type) {
		this.channelType = type;
		this.context = context;
		inflater = LayoutInflater.from(context);
		channels = (List<Channel>) ChannelHelper.instance().getChannelsByType(channelType);
		ops = ImageLoaderUtil.getDisplayImageOptions();

		int[] sectionIndices = initSectionIndices();
		ClassifyObject[] sections = initSections(sectionIndices);

		this.sections = sections;
		this.sectionIndices = sectionIndices;
		
		show_hot_offcut_threshold = context.getResources().getInteger(R.integer.fyzb_show_hot_offcut_threshold);
	}
	
	/**
	 * After this, rows bound by getView get null listeners and the click handlers have no context,
	 * so the adapter should not be used again.
	 */
	public void onDestory(){
		context = null;
		showPlayBillListener = null;
		contentClickListener = null;
		longClickListener = null;
		touchListener = null;
		onpredrawListener = null;
	}
	
	public void setCallBack(DataRequestCallBack callBack) {
		this.mCallBack = callBack;
	}

	/**
	 * Uses the first channel of each subtype to group subtypes under their top-level type, in
	 * order of first appearance. Each sectionIndices entry adds exactly one subtype, so the
	 * sections array comes out the same length as sectionIndices.
	 */
	private ClassifyObject[] initSections(int[] sectionIndices) {
		LinkedHashMap<ClassifyObject, List<ClassifyObject>> sectioinMap = new LinkedHashMap<ClassifyObject, List<ClassifyObject>>();
		SparseArray<ClassifyObject> types = ChannelHelper.instance().getAllTypeList();
		for(int i=0;i<sectionIndices.length;i++) {
			Channel channel = channels.get(sectionIndices[i]);
			ClassifyObject category = types.get(channel.getType());
			ClassifyObject secondCategory = types.get(channel.getSecType());
			List<ClassifyObject> list = sectioinMap.get(category);
			if(list==null) {
				list = new ArrayList<ClassifyObject>();
			}
			list.add(secondCategory);
			sectioinMap.put(category, list);
		}
		
		// The size counts each single-subtype type once and each subtype of multi-subtype types.
		// Example: A{a1,a2}, B{b1} gives size 3, filled [a1,a2,B].
		int size=sectioinMap.keySet().size();
		for(List<ClassifyObject> categories:sectioinMap.values()) {
			if(categories.size()>1) {
				size+=categories.size()-1;
			}
		}
		
		// Types with several subtypes contribute each subtype as its own section; a type with one
		// subtype contributes the type itself.
		int j=0;
		ClassifyObject[] sections = new ClassifyObject[size];
		Iterator<Map.Entry<ClassifyObject, List<ClassifyObject>>> iterator = 
				sectioinMap.entrySet().iterator();
		while(iterator.hasNext()) {
			Map.Entry<ClassifyObject, List<ClassifyObject>> entry = iterator.next();
			ClassifyObject category = entry.getKey();
			List<ClassifyObject> list = entry.getValue();
			if(list.size()>1) {
				for(ClassifyObject secondCategory:list) {
					sections[j]=secondCategory;
					j++;
				}
			}else{
				sections[j]=category;
				j++;
			}
		}
		
		return sections;
	}

	/**
	 * Returns the position of the first channel of each distinct secondary type, in ascending
	 * order. Example: subtypes [5,5,7,5,9] give [0,2,4]; the later 5 at position 3 starts no new
	 * section.
	 */
	private int[] initSectionIndices() {
		Map<Integer, Integer> sectionMap = new HashMap<Integer, Integer>();
		ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
		for (int i = 0; i < channels.size(); i++) {
			Channel channel = channels.get(i);
			int subtype = channel.getSecType();
			if(sectionMap.containsKey(subtype)){
				continue;
			}
			sectionMap.put(subtype, i);
			sectionIndices.add(i);
		}

		int[] indices = new int[sectionIndices.size()];
		for (int i = 0; i < indices.length; i++) {
			indices[i] = sectionIndices.get(i);
		}
		return indices;
	}

	private List<Channel> channels;
	private ClassifyObject[] sections;
	private int[] sectionIndices;
	private int channelType;

	public void updateData(){
		// Recomputes everything the constructor does and then refreshes the list; the callback
		// receives true when the reloaded list has channels.
		channels = (List<Channel>) ChannelHelper.instance().getChannelsByType(channelType);
		int[] sectionIndices = initSectionIndices();
		ClassifyObject[] sections = initSections(sectionIndices);

		this.sections = sections;
		this.sectionIndices = sectionIndices;
		
		notifyDataSetChanged();
		if(mCallBack != null){
			mCallBack.onFinish(!channels.isEmpty());
		}
	}
	
	@Override
	public int getCount() {
		return this.channels.size();
	}

	@Override
	public Channel getItem(int position) {
		if(position>=0 && position< channels.size()){
			return channels.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.view_item_stickylist,
					parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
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
		
		int onlinenum = 0;
		// A missing or non-numeric online value leaves the count at 0, so no hot badge is shown.
		try{
			onlinenum = Integer.parseInt(channel.getOnline());
		}catch(Exception e){}
		
		if(onlinenum >= show_hot_offcut_threshold){  //热门
			holder.iv_offcut.setVisibility(View.VISIBLE);
		}else{   
			holder.iv_offcut.setVisibility(View.GONE);
		}
		
		// Once the row width is known, the content view is given exactly that width; before the
		// first measurement rows keep the layout's width.
		if(showWidth != 0){
			ViewGroup.LayoutParams lp = holder.content.getLayoutParams();
			lp.width = showWidth;
			convertView.requestLayout();
		}
		
		convertView.setOnTouchListener(touchListener);
		// Only the first row ever bound registers the pre-draw listener, and that row becomes the
		// one whose width is measured.
		if(maskConvertView == null){
			convertView.getViewTreeObserver().addOnPreDrawListener(onpredrawListener);
			maskConvertView = convertView;
		}
	
		ImageLoader.getInstance().displayImage(channel.getImgUrl(), holder.previewImage, ops);
		
		// Recycled rows may still be scrolled open, so they are reset to closed; lastScrollView
		// can still point at such a view.
		if(holder.hSView.getScrollX() != 0){
			holder.hSView.scrollTo(0, 0);
		}
		
		// A "bad" status changes only the button image; tapping the content still goes through
		// contentClickListener.
		if(StringUtils.isEquals("bad", channel.getStatus())){
			holder.goto_play_btn.setImageResource(R.drawable.play_btn_disable);
		}else{
			holder.goto_play_btn.setImageResource(R.drawable.v5_main_page_item_play_btn);
		}
		
		// The channel is stored as the tag because the shared listeners are stateless and read the
		// channel back from the clicked view.
		holder.showPlayBill.setTag(channel);
		holder.showPlayBill.setOnClickListener(showPlayBillListener);
		
		holder.content.setTag(channel);
		holder.content.setOnClickListener(contentClickListener);
		holder.content.setOnLongClickListener(longClickListener);
		
		return convertView;
	}	
	
	// //////////////////////////////////////Section(Category)////////////////////////////////////////////////////////
	@Override
	public ClassifyObject[] getSections() {
		return sections;
	}

	/**
	 * Finds the first section whose id, or whose parent type id, equals the category's id, and
	 * maps that index through the int overload. A null or unmatched category gives position 0.
	 */
	public int getPositionForSection(ClassifyObject category){
		int section = 0;
		if(category != null){
			for(int i=0;i<sections.length;i++){
				ClassifyObject c = sections[i];
				if(c !=null && (category.getId() == c.getId() || category.getId() == c.getParentTypeID())){
					section = getPositionForSection(i);
					break;
				}
			}
		}
		return section;
	}
	
	@Override
	public int getPositionForSection(int section) {
		// Clamps out-of-range section numbers to the first or last section before the lookup.
		if (section >= sectionIndices.length) {
			section = sectionIndices.length - 1;
		} else if (section < 0) {
			section = 0;
		}
		return sectionIndices[section];
	}

	@Override
	public int getSectionForPosition(int position) {
		// Linear scan returning the last section that starts at or before position. Example: with
		// indices [0,2,4], position 3 stops at i=2 because 3 < 4 and returns 1; position 5 falls
		// through and returns 2.
		for (int i = 0; i < sectionIndices.length; i++) {
			if (position < sectionIndices[i]) {
				return i - 1;
			}
		}
		return sectionIndices.length - 1;
	}	
	// //////////////////////////////////////Section(Category)////////////////////////////////////////////////////////

	// //////////////////////////////////////Header////////////////////////////////////////////////////////
	private Integer noneTag = 1;
	private Integer normalTag = 2;
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// The first section gets a zero-size placeholder header and every other section gets the
		// inflated category header. The tags tell which kind a recycled header view is, so the
		// wrong kind is replaced.
		if (getSectionForPosition(position) == 0) {
			if (convertView == null || convertView.getTag() != noneTag) {
				convertView = new View(parent.getContext());
				convertView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
				convertView.setTag(noneTag);
			}	
		} else {
			if (convertView == null || convertView.getTag() != normalTag) {
				convertView = inflater.inflate(R.layout.view_item_category_header, parent, false);
				convertView.setTag(normalTag);
			}	
		}
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Using the section index as the header id makes all rows of one section share one sticky
		// header.
		return getSectionForPosition(position);
	}
	// //////////////////////////////////////Header////////////////////////////////////////////////////////

	public void closeScrollView(){
		// Closes the most recently opened row; lastScrollView is left pointing at it.
		if(lastScrollView != null){
			((ViewHolder)lastScrollView.getTag()).hSView.smoothScrollTo(0, 0);
		}
	}
	
	//////////////////////viewholder////////////////////////
	private static class ViewHolder {
		private ImageView previewImage = null;
		private TextView channelProgram = null;		//节目
		private TextView channelName = null;		//频道名字
		private ImageView iv_offcut = null;			//offcut
		private ImageView goto_play_btn;
		private HorizontalScrollView hSView;
		private View action;
		private View content;
		private TextView showPlayBill;

		public ViewHolder(View view) {
			goto_play_btn = (ImageView) view.findViewById(R.id.goto_play_btn);
			hSView = (HorizontalScrollView) view.findViewById(R.id.hsv);
			action = view.findViewById(R.id.ll_action);
			content = view.findViewById(R.id.ll_content);
			previewImage = (ImageView) view.findViewById(R.id.timeline_channel_preview);
			channelProgram = (TextView) view.findViewById(R.id.timeline_channel_program);
			channelName = (TextView) view.findViewById(R.id.timeline_channel_name);
			iv_offcut = (ImageView) view.findViewById(R.id.iv_offcut);
			showPlayBill = (TextView) view.findViewById(R.id.fyzb_playbill);
		}
	}
	//////////////////////viewholder////////////////////////

}
