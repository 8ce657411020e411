package com.gallano.activity;

import air.fyzb3.R;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallano.gamble.GambleManager;
import com.gallano.gamble.GambleOverRankItem;
import com.gallano.gamble.GambleOverRankResult;
import com.gallano.gamble.GambleOverRankResultListener;
import com.gallano.util.GlobalConfig;
import com.gallano.util.StringUtils;

import java.util.List;

/**
 * A finished gamble: the final score and the ranking of its bettors (with the user's own place
 * when signed in).
 */
public class FyzbGuessResultActivity extends FyzbBaseActivity {

	private ListView rankList;
	private ProgressBar loading;
	private TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_guess_result);
		String mid = getIntent().getStringExtra("mid");
		String result = getIntent().getStringExtra("result");
		((TextView) findViewById(R.id.fyzb_title_bar_title)).setText(R.string.gamble_result_title);
		findViewById(R.id.fyzb_title_btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		((TextView) findViewById(R.id.tv_guess_result_score)).setText(getIntent().getStringExtra("hostTeam") + " "
				+ StringUtils.ensureNoNull(result) + " " + getIntent().getStringExtra("guestTeam"));
		rankList = (ListView) findViewById(R.id.lv_guess_result_rank);
		loading = (ProgressBar) findViewById(R.id.loading_view);
		emptyView = (TextView) findViewById(R.id.emptyView);

		GambleOverRankResultListener listener = new GambleOverRankResultListener() {
			@Override
			public void onResult(final GambleOverRankResult rankResult) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showRanks(rankResult.getRet() == 0 ? rankResult.getRanks() : null);
					}
				});
			}
		};
		if (GlobalConfig.instance().getUserInfo().checkLogin()) {
			GambleManager.getInstance().getGambleOverRankResult(mid, GlobalConfig.instance().getUserInfo().getUid(), listener);
		} else {
			GambleManager.getInstance().getGambleOverRankResult(mid, listener);
		}
	}

	private void showRanks(List<GambleOverRankItem> ranks) {
		loading.setVisibility(View.GONE);
		if (ranks == null || ranks.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
			return;
		}
		rankList.setAdapter(new ArrayAdapter<GambleOverRankItem>(this, R.layout.layout_guess_result_item, ranks) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) super.getView(position, convertView, parent);
				GambleOverRankItem item = getItem(position);
				row.setText(getString(R.string.champ_state_ranking, item.getRank()) + "  " + item.getUname() + "  +" + item.getCount());
				return row;
			}
		});
	}
}
