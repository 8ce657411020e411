/*
 * Feeds a sticky-header channel list for one channel type. The constructor and updateData load the
 * channels from ChannelHelper, record where each new sub type first appears, and turn those start
 * positions into section labels. getHeaderId, getHeaderView and the SectionIndexer methods all map
 * positions to sections through the same sectionIndices array, so channels, sectionIndices and
 * sections must be replaced together. Each row shows a channel's name and program, coloured to
 * mark the channel that GlobalConfig reports as current.
 */
package com.gallano.program;

import air.fyzb3.R;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.gallano.channel.Channel;
import com.gallano.channel.ChannelHelper;
import com.gallano.channel.ClassifyObject;
import com.gallano.fragment.DataRequestCallBack;
import com.gallano.util.GlobalConfig;
import com.gallano.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SwitchChannelStickyListAdapter extends BaseAdapter implements StickyListHeadersAdapter,SectionIndexer{

	/**
	 * Tags that mark a recycled header view as either the empty first-section header or the
	 * inflated one; getHeaderView compares them by reference, which works because setTag is only
	 * ever given one of these two field objects.
	 */
	private Integer noneTag = 1, normalTag = 2;
	private DataRequestCallBack mCallBack;
	private int[] sectionIndices;
    private ClassifyObject[] sections;
	private LayoutInflater inflater;
	private int channelType;
	private List<Channel> channels;
	
	private int color_bittext,color_smaltext,color_selecttext;
	
	class ChannelItemViewHolder {
		TextView channelName;
		TextView channelProgram;
		ChannelItemViewHolder(View v){
			channelName = (TextView) v.findViewById(R.id.tv_channel_name);
			channelProgram = (TextView) v.findViewById(R.id.tv_channel_program);
		}
	}
	
	public SwitchChannelStickyListAdapter(Context context,int type) {
		channelType = type;
		
		inflater = LayoutInflater.from(context);
		channels = (List<Channel>) ChannelHelper.instance().getChannelsByType(channelType);
		// Indices are computed before sections because initSections reads the channel at each
		// start position.
		int[] indices = initSectionIndices();
		ClassifyObject[] sec = initSections(indices);
		sections = sec;
		sectionIndices = indices;
		
		// Colours are resolved once here so getView does not look them up for every row.
		Resources res = GlobalConfig.instance().getResources();
		color_bittext = res.getColor(R.color.fyzb_color_switchchannel_item_bigtext);
		color_smaltext = res.getColor(R.color.fyzb_color_switchchannel_item_small_text);
		color_selecttext = res.getColor(R.color.fyzb_color_switchchannel_blue);
	}
	
	public void setCallBack(DataRequestCallBack callBack) {
		mCallBack = callBack;
	}
	
	/**
	 * Groups the sub types found at each section start under their main type, keeping first-seen
	 * order in the LinkedHashMap. A type with n > 1 sub types adds n entries and a type with one
	 * adds itself, so for starts with sub types A1, A2 (type A) and B1 (type B) the result is [A1,
	 * A2, B]. An entry is null when getAllTypeList holds no object for that id.
	 */
	private ClassifyObject[] initSections(int[] sectionIndices) {
		// 每个section中有多少个item
		LinkedHashMap<ClassifyObject, List<ClassifyObject>> sectioinMap = new LinkedHashMap<ClassifyObject, List<ClassifyObject>>();
		SparseArray<ClassifyObject> types = ChannelHelper.instance().getAllTypeList();
		for(int i = 0; i < sectionIndices.length; ++i) {
			Channel c = channels.get(sectionIndices[i]);
			ClassifyObject type = types.get(c.getType());
			ClassifyObject secType = types.get(c.getSecType());
			List<ClassifyObject> sectionList = sectioinMap.get(type);
			if (sectionList == null)
				sectionList = new ArrayList<ClassifyObject>();
			sectionList.add(secType);
			sectioinMap.put(type, sectionList);
		}
		// The length is the key count plus n - 1 for each list of n > 1, which equals
		// sectionIndices.length.
		int size = sectioinMap.keySet().size();
		for (List<ClassifyObject> list : sectioinMap.values()) {
			if(list.size() > 1) 
				size += list.size() - 1;
		}
		ClassifyObject[] sections = new ClassifyObject[size];
		int index = 0;
		// A type with several sub types contributes its sub types, otherwise the type itself
		Iterator<Map.Entry<ClassifyObject, List<ClassifyObject>>> iterator = sectioinMap.entrySet().iterator();
		while(iterator.hasNext()) {
			Map.Entry<ClassifyObject, List<ClassifyObject>> entry = iterator.next();
			entry.getKey();
			List<ClassifyObject> list = entry.getValue();
			if(list.size() > 1) {
				for (ClassifyObject classifyObject : list) {
					sections[index] = classifyObject;
					index++;
				}
			} else {
				sections[index] = entry.getKey();
				index++;
			}
		}
		return sections;
	}
	
	/**
	 * Records the position where each sub type first appears, in list order; a sub type that
	 * reappears later does not start a new section. For sub types [5, 5, 7, 7, 7, 9] this gives
	 * {0, 2, 5}.
	 */
	private int[] initSectionIndices() {
		Map<Integer, Integer> indiceMap = new HashMap<Integer, Integer>();
		ArrayList<Integer> indices = new ArrayList<Integer>();
		for (int i = 0; i < channels.size(); i++) {
			int secType = channels.get(i).getSecType();
			if (!indiceMap.containsKey(secType)) {
				indiceMap.put(secType, i);
				indices.add(i);
			}
		}
		int[] sectionIndices = new int[indices.size()];
		for (int i = 0; i < sectionIndices.length; i++) {
			sectionIndices[i] = indices.get(i);
		}
		return sectionIndices;
	}
	
	/**
	 * channels is replaced first because both init methods read it; the callback then reports
	 * whether any channel was loaded.
	 */
	public void updateData(){
		channels = (List<Channel>) ChannelHelper.instance().getChannelsByType(channelType);		
		int[] indices = initSectionIndices();
		ClassifyObject[] sec = initSections(indices);
		sections = sec;
		sectionIndices = indices;
		notifyDataSetChanged();
		if(mCallBack != null) {
			mCallBack.onFinish(!channels.isEmpty());
		}
	}
	
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// The first section gets an empty, zero-sized header
		if (getSectionForPosition(position) == 0) {
			// A recycled view whose tag is not noneTag is replaced, so an inflated header is never
			// reused as the empty one, and the same check on normalTag below covers the reverse
			// case.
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

	/**
	 * Returning the section number makes the list draw a new header each time the section changes.
	 */
	@Override
	public long getHeaderId(int position) {
		return getSectionForPosition(position);
	}

	@Override
	public int getCount() {
		return channels.size();
	}

	@Override
	public Channel getItem(int position) {
		if (position < 0 || position >= channels.size())
			return null;
		return channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.view_switch_channel_channelitem, null);
			convertView.setTag(new ChannelItemViewHolder(convertView));
		}
		ChannelItemViewHolder holder = (ChannelItemViewHolder)convertView.getTag();
		
		Channel mChannel = channels.get(position);
		holder.channelName.setText(mChannel.getChannelName());
		holder.channelProgram.setText(mChannel.getProgram());
		// Both colours are set on every bind so a recycled row does not keep the highlight of the
		// channel it showed before.
		if(StringUtils.notEquals(mChannel.getChannelID(), GlobalConfig.instance().getCurrentChannel().getChannelID())){
			holder.channelName.setTextColor(color_bittext);
			holder.channelProgram.setTextColor(color_smaltext);
		} else {
			holder.channelName.setTextColor(color_selecttext);
			holder.channelProgram.setTextColor(color_selecttext);
		}
		return convertView;
	}

	@Override
	public ClassifyObject[] getSections() {
		return sections;
	}

	/**
	 * Out-of-range sections are clamped: with starts {0, 2, 5}, section 4 gives 5 and section -1
	 * gives 0.
	 */
	@Override
	public int getPositionForSection(int section) {
		if (section >= sectionIndices.length) {
			section = sectionIndices.length - 1;
		} else if (section < 0) {
			section = 0;
		}
		return sectionIndices[section];
	}
	
	 /**
	  * Finds the first non-null section whose id or parent type id equals the category's id and
	  * returns that section's start position; a null category or no match returns 0.
	  */
	 public int getPositionForSection(ClassifyObject category) {
		 int result = 0;
            if (category != null) {
                for (int sectionNo = 0; sectionNo < sections.length; sectionNo++) {
                    ClassifyObject sectionItem = sections[sectionNo];
                    if (sectionItem != null) {
                        if (category.getId() == sectionItem.getId() ||
                                category.getId() == sectionItem.getParentTypeID()) {
                            result = getPositionForSection(sectionNo);
                            break;
                        }
                    }
                }
            }
            return result;
        }

	/**
	 * Returns the last section whose start is not after the position: with starts {0, 2, 5},
	 * position 3 stops at i = 2 and returns 1, and position 8 passes every start and returns 2.
	 */
	@Override
	public int getSectionForPosition(int position) {
		for (int i = 0; i < sectionIndices.length; i++) {
			if (position < sectionIndices[i]) {
				return i - 1;
			}
		}
		return sectionIndices.length - 1;
	}
	
}
