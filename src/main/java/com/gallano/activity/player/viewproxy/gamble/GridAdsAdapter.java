package com.gallano.activity.player.viewproxy.gamble;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad cells under the player's gamble list. Ads come from the ad SDKs, which are not rebuilt
 * here, so it holds only the ad views it is given.
 */
public class GridAdsAdapter extends BaseAdapter {

	private final List<View> ads = new ArrayList<View>();

	@Override
	public int getCount() {
		return ads.size();
	}

	@Override
	public View getItem(int position) {
		return ads.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return ads.get(position);
	}
}
