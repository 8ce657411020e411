package com.gallano.gamble.guess;

import air.fyzb3.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallano.gamble.GambleHandicap;
import com.gallano.gamble.GambleMatchOption;
import com.gallano.util.BasicToolUtil;

/**
 * The options of one handicap as grid cells: the option's name, its odds and its bet count. Inside
 * the player the cells take the player's dark colours.
 */
public class GambleGridAdapter extends BaseAdapter {

	private GambleHandicap handicap;
	private boolean insidePlayer;

	public GambleGridAdapter(GambleHandicap handicap) {
		this.handicap = handicap;
	}

	public void setInsidePlayer(boolean insidePlayer) {
		this.insidePlayer = insidePlayer;
	}

	public GambleHandicap getHandicap() {
		return handicap;
	}

	@Override
	public int getCount() {
		return handicap == null || handicap.getMatchOptions() == null ? 0 : handicap.getMatchOptions().size();
	}

	@Override
	public GambleMatchOption getItem(int position) {
		return handicap.getMatchOptions().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gamble_grid_item, parent, false);
		}
		GambleMatchOption option = getItem(position);
		TextView name = (TextView) convertView.findViewById(R.id.gamble_option_name);
		TextView rate = (TextView) convertView.findViewById(R.id.gamble_option_rate);
		TextView count = (TextView) convertView.findViewById(R.id.gamble_option_bet_count);
		name.setText(option.getName());
		rate.setText(BasicToolUtil.calculateRate(option.getRate(), 1000));
		count.setText(Integer.toString(option.getBetCount()));
		convertView.setBackgroundResource(insidePlayer ? R.drawable.gamble_option_player_bg : R.drawable.gamble_option_bg);
		int color = parent.getResources().getColor(insidePlayer ? R.color.white : R.color.fyzb_text_1);
		name.setTextColor(color);
		return convertView;
	}
}
