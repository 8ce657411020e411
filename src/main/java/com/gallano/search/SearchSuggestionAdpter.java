/*
 * Adapter for search suggestions from ChannelHelper.getSearchTip, asked with null at first and
 * with the typed key on each updateData call. When at least one suggestion exists, one extra last
 * row shows the clear-search-records tip, centered and in the suggestion color. With no
 * suggestions, the list shows nothing at all, not even that row.
 */
package com.gallano.search;

import air.fyzb3.R;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallano.channel.ChannelHelper;

import java.util.LinkedList;

public class SearchSuggestionAdpter extends BaseAdapter {
    LinkedList<String> suggestions;
	
	private LayoutInflater mInflater;
	
	public SearchSuggestionAdpter(Context context) {
		suggestions = ChannelHelper.instance().getSearchTip(null);
		mInflater = LayoutInflater.from(context);
	}

	public void updateData(String searchKey) {
		this.suggestions = ChannelHelper.instance().getSearchTip(searchKey);
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return suggestions.size() == 0 ? 0 : suggestions.size() + 1;
	}

	@Override
	public String getItem(int position) {
		// The extra last row returns an empty string, so it can be told apart by its position or
		// by that value.
		return position >= suggestions.size() ? "" : suggestions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView itemView = null;
		if (null == convertView) {
			itemView = (TextView) mInflater.inflate(
					R.layout.view_item_suggestion, null);
		} else {
			itemView = (TextView) convertView;
		}
		// Color and gravity are set in both branches because a recycled view may come from the
		// other kind of row.
		if(position >= suggestions.size()) {
			itemView.setText(R.string.tip_clear_search_records);
			itemView.setTextColor(itemView.getResources().getColor(R.color.fyzb_search_suggest_color));
			itemView.setGravity(Gravity.CENTER);
		} else {
			itemView.setText(suggestions.get(position));
			itemView.setTextColor(itemView.getResources().getColor(R.color.fyzb_text_black));
			itemView.setGravity(Gravity.LEFT);
		}
		
		return itemView;
	}

}
