package com.gallano.activity.player.viewproxy.gamble;

import air.fyzb3.R;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallano.activity.FyzbGuessGambleActivity;
import com.gallano.activity.player.viewproxy.PortraitGambleViewProxy;
import com.gallano.gamble.GambleManager;
import com.gallano.gamble.GambleMatch;
import com.gallano.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The portrait panel when the channel has no gamble of its own: the running gambles, each opening
 * its betting page, and the ad grid when third-party ads are on.
 */
public class GambleViewAllProxy {

	private final PortraitGambleViewProxy owner;
	private final View body;
	private final ListView matchList;

	public GambleViewAllProxy(PortraitGambleViewProxy owner, ViewGroup container, boolean tpShowed, GridAdsAdapter adapter) {
		this.owner = owner;
		body = LayoutInflater.from(owner.getActivity()).inflate(R.layout.view_video_under_gamble_all, container, false);
		matchList = (ListView) body.findViewById(R.id.lv_gamble_all);
		GridView ads = (GridView) body.findViewById(R.id.gv_gamble_ads);
		ads.setAdapter(adapter);
		ads.setVisibility(tpShowed ? View.VISIBLE : View.GONE);
		matchList.setEmptyView(body.findViewById(R.id.tv_gamble_all_empty));
	}

	public void show() {
		final List<GambleMatch> running = new ArrayList<GambleMatch>();
		for (GambleMatch match : GambleManager.getInstance().getGambleMatchs().values()) {
			if (StringUtils.isEquals(match.getStatus(), "running")) {
				running.add(match);
			}
		}
		matchList.setAdapter(new ArrayAdapter<GambleMatch>(owner.getActivity(), R.layout.layout_guess_result_item, running) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) super.getView(position, convertView, parent);
				row.setText(title(getItem(position)));
				return row;
			}
		});
		matchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GambleMatch match = running.get(position);
				Intent intent = new Intent(owner.getActivity(), FyzbGuessGambleActivity.class);
				intent.putExtra("mid", match.get_id());
				intent.putExtra("mtitle", title(match));
				intent.putExtra("tournamentBet", false);
				owner.getActivity().startActivity(intent);
			}
		});
		ViewGroup panel = (ViewGroup) owner.getContentView().findViewById(R.id.fyzb_portrait_gamble_body);
		panel.removeAllViews();
		panel.addView(body);
	}

	private static String title(GambleMatch match) {
		return match.getMatchInfo().getHostTeam() + " : " + match.getMatchInfo().getGuestTeam();
	}
}
