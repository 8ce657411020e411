package com.gallano.activity.player.viewproxy.gamble;

import air.fyzb3.R;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallano.activity.player.viewproxy.PortraitGambleViewProxy;
import com.gallano.gamble.GambleDataChangeListener;
import com.gallano.gamble.GambleHandicap;
import com.gallano.gamble.GambleManager;
import com.gallano.gamble.GambleMatch;
import com.gallano.gamble.GambleMatchOption;
import com.gallano.gamble.GamblePushChunk;
import com.gallano.gamble.guess.GambleGridAdapter;
import com.gallano.ui.AutoFitGridView;

/**
 * The portrait panel for the gamble bound to the playing channel: its handicaps with their
 * options, kept live by GambleManager's trace of the match; an option opens the bet window.
 */
public class GambleViewBindingProxy {

	private final PortraitGambleViewProxy owner;
	private final View body;
	private final LinearLayout handicaps;
	private final TextView none;
	private GambleMatch match;

	public GambleViewBindingProxy(PortraitGambleViewProxy owner, ViewGroup container) {
		this.owner = owner;
		body = LayoutInflater.from(owner.getActivity()).inflate(R.layout.view_video_under_gamble_binding, container, false);
		handicaps = (LinearLayout) body.findViewById(R.id.ll_gamble_binding_handicaps);
		none = (TextView) body.findViewById(R.id.tv_gamble_binding_none);
	}

	/** Shows the gamble gid and traces it until GambleManager.stopTraceGambleMatch(). */
	public void show(String gid) {
		ViewGroup panel = (ViewGroup) owner.getContentView().findViewById(R.id.fyzb_portrait_gamble_body);
		panel.removeAllViews();
		panel.addView(body);
		final Activity activity = owner.getActivity();
		GambleManager.getInstance().startTraceGambleMatch(gid, new GambleDataChangeListener() {
			@Override
			public void onInitializedData(final GambleMatch gambleMatch) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						fill(gambleMatch);
					}
				});
			}

			@Override
			public void onChanged(final GamblePushChunk gamblePushChunk) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						fill(gamblePushChunk.getGambleMatch());
					}
				});
			}

			@Override
			public void onDoBetResult(int ret, int type, int money) {
			}
		});
	}

	private void fill(GambleMatch gambleMatch) {
		match = gambleMatch;
		handicaps.removeAllViews();
		boolean empty = gambleMatch == null || gambleMatch.getOptions() == null || gambleMatch.getOptions().isEmpty();
		none.setVisibility(empty ? View.VISIBLE : View.GONE);
		if (empty) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(owner.getActivity());
		for (GambleHandicap handicap : gambleMatch.getOptions()) {
			View group = inflater.inflate(R.layout.view_video_under_gamble_handicap, handicaps, false);
			((TextView) group.findViewById(R.id.tv_gamble_handicap_name)).setText(handicap.getName());
			AutoFitGridView grid = (AutoFitGridView) group.findViewById(R.id.fyzb_gamble_grid);
			GambleGridAdapter adapter = new GambleGridAdapter(handicap);
			adapter.setInsidePlayer(true);
			grid.setExpanded(true);
			grid.setAdapter(adapter);
			grid.setAutoFit();
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					GambleGridAdapter a = (GambleGridAdapter) parent.getAdapter();
					owner.showBetWindow(match, null, a.getHandicap(), a.getItem(position), 0.2f);
				}
			});
			handicaps.addView(group);
		}
	}
}
