/*
 * Binds a user's bet history to a sticky-header list, grouping rows by settlement state. The
 * constructor derives section start positions from mybetState over the whole list, and
 * getHeaderId, getHeaderView and the SectionIndexer methods all read that same state. getView
 * reorders each bet's options so the chosen one comes first, fills a recycled row, and rebuilds
 * its option rows. For an uncollected win, the withdraw button requests payout from GambleManager
 * and applies the result on the UI thread. Section lookup treats every position between two
 * section starts as part of the earlier one, so bets of one state are expected to be contiguous in
 * the list.
 */
package com.gallano.gamble.guess;

import air.fyzb3.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.gallano.gamble.GambleGetMoneyResult;
import com.gallano.gamble.GambleGetMoneyResultListener;
import com.gallano.gamble.GambleHandicap;
import com.gallano.gamble.GambleManager;
import com.gallano.gamble.GambleMatchInfo;
import com.gallano.gamble.GambleMatchOption;
import com.gallano.gamble.alipay.UserGambleManager;
import com.gallano.ui.AutoIncreaseTextView;
import com.gallano.util.BasicToolUtil;
import com.gallano.util.GlobalConfig;
import com.gallano.util.LogOut;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class GuessMybetAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {
	/**
	 * Held by reference. Section indices are computed only once, in the constructor, so they do
	 * not follow later changes to this list.
	 */
	private List<GambleMatchMybet> mybetDates;
	private Context mContext;
	private LayoutInflater inflater;
	private int[] sectionIndices;
	private Integer[] sections;
	/**
	 * Keyed by bet id. Once a bet's earnings count-up has run, recycled rows show static text
	 * instead of replaying it.
	 */
	private HashMap<String, Boolean> earningsAnimated;;

	public GuessMybetAdapter(List<GambleMatchMybet> betdate, Context context) {
		this.mybetDates = betdate;
		this.mContext = context;
		// The list must already be non-null here, because initSectionIndices calls size() on it.
		// The indices must also exist before initSections reads them.
		this.sectionIndices = initSectionIndices();
		this.sections = initSections(sectionIndices);
		this.inflater = LayoutInflater.from(mContext);

		this.earningsAnimated = new HashMap<String, Boolean>();
	}

	@Override
	public int getCount() {
		return mybetDates == null ? 0 : mybetDates.size();
	}

	@Override
	public GambleMatchMybet getItem(int location) {
		return mybetDates == null ? null : mybetDates.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup pParent) {
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.view_item_guess_mybet, pParent, false);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		final GambleMatchMybet mybetHosityBean = mybetDates.get(position);
		final GambleMatchInfo matchinfo = mybetHosityBean.getMatchInfo();
		GambleHandicap matchTypeOptions = mybetHosityBean.getMatchTypeOption();
		ArrayList<GambleMatchOption> MatchOptionArray = matchTypeOptions.getMatchOptions();
		// The user's chosen option is moved to index 0. The earnings calculation and the stamping
		// in createItemViews rely on that order.
		ArrayList<GambleMatchOption> betOptionsSorted = sortBetOptions(MatchOptionArray, mybetHosityBean.getOpid());
		
		//set ViewHolder values
		DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String formattime = format1.format(mybetHosityBean.getCtime());
		holder.tv_guess_mybet_time.setText(formattime);
		holder.tv_guess_mybet_title1.setText(matchinfo.getHostTeam() + "VS" + matchinfo.getGuestTeam());
		holder.tv_guess_mybet_title2.setText(matchTypeOptions.getName());
		holder.tv_guess_mybet_invest_money.setText("" + mybetHosityBean.getCount());
		holder.tv_bet_number.setText(mContext.getResources().getString(R.string.gamble_investment_label));
		// Tagging the button with this bean lets the asynchronous withdraw callback check whether
		// the row now shows a different bet.
		holder.btn_guess_mybet_withdraw.setTag(mybetHosityBean);
		
		//set status text
		if(mybetHosityBean.getStatus().equals("running")) {
			holder.tv_guess_mybet_state.setVisibility(View.VISIBLE);
			holder.tv_guess_mybet_earnings.setVisibility(View.GONE);
			holder.btn_guess_mybet_withdraw.setVisibility(View.GONE);
			holder.tv_guess_mybet_state.setText(mContext.getResources().getString(R.string.gamble_settlement_label));
		} else if (mybetHosityBean.getStatus().equals("win")) {
			if (mybetHosityBean.getAlreadyGet()) {
				holder.tv_guess_mybet_state.setText(mContext.getResources().getString(R.string.gamble_settlement_done_label));
				holder.tv_guess_mybet_state.setVisibility(View.VISIBLE);
				holder.tv_guess_mybet_earnings.setVisibility(View.GONE);
				holder.btn_guess_mybet_withdraw.setVisibility(View.GONE);
			} else {
				holder.tv_guess_mybet_state.setVisibility(View.GONE);
				holder.tv_guess_mybet_earnings.setVisibility(View.VISIBLE);
				holder.btn_guess_mybet_withdraw.setVisibility(View.VISIBLE);
				
				float invest = mybetHosityBean.getCount();
				// Rates are stored scaled by 1000. For example, a rate of 1850 on an investment of
				// 200 gives 1850*200/1000 = 370.0, shown as "+370.00".
				float earnings = betOptionsSorted.get(0).getRate() * invest / 1000f;
				// The first bind of this bet animates the value. Later binds, such as after
				// scrolling, set the formatted text directly.
				if (earningsAnimated.get(mybetHosityBean.get_id()) == null) {
					holder.tv_guess_mybet_earnings.setValue(earnings);
					earningsAnimated.put(mybetHosityBean.get_id(), true);
				} else {
					holder.tv_guess_mybet_earnings.setText(String.format("+%.2f", earnings));
				}

				// A final copy of the holder, so the anonymous listeners below can capture it.
				final ViewHolder holder1 = holder;
				holder.btn_guess_mybet_withdraw.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GambleManager.getInstance().getMoney(mybetHosityBean.get_id(), new GambleGetMoneyResultListener() {
							@Override
							public void onResult(final GambleGetMoneyResult pResult) {
								((Activity)mContext).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										int result = pResult.getRet();
										if(result == 0){
											// The views are updated only if the recycled row still
											// shows this bet. The bean is marked collected either
											// way, so its next bind shows the settled state.
											if (holder1.btn_guess_mybet_withdraw.getTag() == mybetHosityBean) {
												holder1.tv_guess_mybet_state.setVisibility(View.VISIBLE);
												holder1.tv_guess_mybet_earnings.setVisibility(View.GONE);
												holder1.btn_guess_mybet_withdraw.setVisibility(View.GONE);
												holder1.tv_guess_mybet_state.setText(mContext.getResources().getString(R.string.gamble_settlement_done_label));
											}
											mybetHosityBean.setAlreadyGet(true);
											
											// The returned money becomes the user's balance in the
											// global config.
											int leftmoney = pResult.getMoney();
											GlobalConfig.instance().getUserInteractInfo().setMoney(leftmoney);
											UserGambleManager.instance().updateUserInteractInfo();
										}else{
											Toast.makeText(mContext, mContext.getResources().getString(R.string.gamble_withdraw_unsuccess), Toast.LENGTH_SHORT).show();
										}
									}
								});
							}
						});
					}
				});
			}
		} else if (mybetHosityBean.getStatus().equals("lose")) {
			holder.tv_guess_mybet_state.setVisibility(View.VISIBLE);
			holder.tv_guess_mybet_earnings.setVisibility(View.GONE);
			holder.btn_guess_mybet_withdraw.setVisibility(View.GONE);
			// A positive cancel count shows the cancelled amount with the cancellation labels,
			// instead of the stake with the ordinary lost labels.
			if(mybetHosityBean.getCancelcount() > 0) {
				holder.tv_guess_mybet_invest_money.setText("" + mybetHosityBean.getCancelcount());
				holder.tv_guess_mybet_state.setText(mContext.getResources().getString(R.string.gamble_unsuccess_bet));
				holder.tv_bet_number.setText(mContext.getResources().getString(R.string.gamble_investment_bet));
			} else {
				holder.tv_guess_mybet_invest_money.setText("" + mybetHosityBean.getCount());
				holder.tv_bet_number.setText(mContext.getResources().getString(R.string.gamble_investment_label));
				holder.tv_guess_mybet_state.setText(mContext.getResources().getString(R.string.gamble_unsuccess_label));
			}
		}
		// Option rows are rebuilt on every bind because the container comes from a recycled row.
		createItemViews(holder.lv_guess_item_list, betOptionsSorted, mybetHosityBean.getOpid(), mybetHosityBean.getStatus());

		return view;
	}
	
	/**
	 * Builds a list with the option whose id equals betOptionId first, and the rest in their
	 * original order. For example, [A,B,C] with id B gives [B,A,C]. Exactly one option is expected
	 * to match. With no match, j reaches the array length and throws
	 * ArrayIndexOutOfBoundsException. With two matches, index 0 is overwritten and the last slot
	 * stays null.
	 */
	private ArrayList<GambleMatchOption> sortBetOptions(ArrayList<GambleMatchOption> betOptions, String betOptionId) {
		GambleMatchOption[] betOptionsSorted = new GambleMatchOption[betOptions.size()];
		for (int i=0, j=1; i<betOptions.size(); i++) {
			GambleMatchOption betOption = betOptions.get(i);
			if (betOptionId.equals(betOption.getId())) {
				betOptionsSorted[0] = betOption;
			} else {
				betOptionsSorted[j] = betOption;
				j++;
			}
		}
		return new ArrayList<GambleMatchOption> (Arrays.asList(betOptionsSorted));
	}
	
	/**
	 * Type 0 adds the bet-placed stamp, type 1 the win stamp, and any other value the third
	 * drawable. Zero margins pin the stamp to the row's top-left corner.
	 */
	private void stampBetOption(RelativeLayout layout, int stampType) {
		ImageView ivStamp = new ImageView(mContext);
		if (stampType == 0) {
			ivStamp.setImageResource(R.drawable.fyzb_guess_mybet_bet);
		} else if (stampType == 1) {
			ivStamp.setImageResource(R.drawable.fyzb_guess_mybet_win);
		} else {
			ivStamp.setImageResource(R.drawable.fyzb_guess_mybet_won);
		}
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		params.leftMargin = 0;
		params.topMargin = 0;
		layout.addView(ivStamp, params);
	}
	
	/**
	 * Only the first two option rows start visible. When there are more than two options, an extra
	 * row built from the same layout acts as a "view all" toggle.
	 */
	private void createItemViews(final LinearLayout parent, List<GambleMatchOption> options, final String opid, final String status) {
		int count;
		// The container is reused across binds, so rows from the previous bet are removed first.
		if (parent.getChildCount()!=0) {
			parent.removeAllViews();
		}
		
		LayoutInflater inflater = LayoutInflater.from(mContext);
		for (count=0; count<options.size(); count++) {
			RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.layout_guess_mybet_list_item, parent, false);
			parent.addView(layout);
			
			TextView tvName = (TextView) layout.findViewById(R.id.tv_guess_item_text);
			TextView tvRate = (TextView) layout.findViewById(R.id.tv_guess_item_money_text);
			tvName.setText(options.get(count).getName());
			String rate = BasicToolUtil.calculateRate(options.get(count).getRate(), 1000);
			tvRate.setText("X" + rate);
			
			if (count >= 2) {
				layout.setVisibility(View.GONE);
			}
			
			// Stamp priority for the user's own option is: running or lose gets the bet stamp, win
			// gets the win stamp. Any other option flagged isWin gets the third stamp. Status is
			// lower-cased before comparing.
			if ((opid.equals(options.get(count).getId())) 
					&& (status.toLowerCase().equals("running") || status.toLowerCase().equals("lose"))) {
				stampBetOption(layout, 0);
			} else if (opid.equals(options.get(count).getId()) && status.toLowerCase().equals("win")) {
				stampBetOption(layout, 1);
			} else if (options.get(count).isWin()) {
				stampBetOption(layout, 2);
			}
		}
		
		if (options.size() > 2) {
			final View layout = inflater.inflate(R.layout.layout_guess_mybet_list_item, parent, false);
			parent.addView(layout);
			
			TextView viewAll = (TextView) layout.findViewById(R.id.tv_guess_item_money_text);
			viewAll.setTextColor(mContext.getResources().getColor(R.color.fyzb_text_1));
			viewAll.setText(mContext.getResources().getString(R.string.view_all));
			
			viewAll.setClickable(true);
			viewAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The toggle row is itself a child of parent, so this loop also shows it.
					// Hiding it afterwards must therefore come last.
					for (int i=0; i<parent.getChildCount(); i++) {
						parent.getChildAt(i).setVisibility(View.VISIBLE);
					}
					layout.setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	public View getHeaderView(int position, View view, ViewGroup viewGroup) {
		HeaderHolder holder;
        int sectionID;

        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_guess_list_header, viewGroup, false);
            holder = new HeaderHolder(view);
            view.setTag(holder);
        } else {
            holder = (HeaderHolder) view.getTag();
        }
        // mybetState returns a string resource id, used directly as the header text.
        sectionID = mybetState(position);
        holder.fyzb_guess_time_day.setText(view.getResources().getString(sectionID));
		return view;
	}

	@Override
	public long getHeaderId(int position) {
		// The state's resource id doubles as the header id, so adjacent rows with the same state
		// share one header.
		return mybetState(position);
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	@Override
	public int getPositionForSection(int section) {
		// Out-of-range sections are clamped. For example, with three sections a request for
		// section 5 returns the start of section 2. An empty list leaves the index at -1 and
		// throws.
		if (section >= sectionIndices.length) {
            section = sectionIndices.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return sectionIndices[section];
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the section before the first start greater than position. With starts [0,4,9],
		// position 5 first fails at i=2 and yields section 1. Positions at or past the last start
		// fall through to the last section.
		for (int i = 0; i < sectionIndices.length; i++) {
            if (position < sectionIndices[i]) {
                return i - 1;
            }
        }
        return sectionIndices.length - 1;
	}
	
	/**
	 * Each section's label is the state resource of its first row. An unrecognised state is only
	 * logged, leaving that entry null.
	 */
	private Integer[] initSections(int[] sectionIndices) {
		Integer[] sections = new Integer[sectionIndices.length];
        for (int i = 0; i < sections.length; i++) {
            switch (mybetState(sectionIndices[i])) {
            case R.string.gamble_mybet_get:
                sections[i] = R.string.gamble_mybet_get;
                break;
            case R.string.gamble_mybet_unSettlement:
                sections[i] = R.string.gamble_mybet_unSettlement;
                break;
            case R.string.gamble_mybet_unget:
                sections[i] = R.string.gamble_mybet_unget;
                break;
            default:
            	LogOut.trace("不忍直视  unknown section indice");
            }
        }
        return sections;
	}

	/**
	 * Records the first position of each distinct state, in list order. For example, states
	 * [unSettlement, unSettlement, unget, get] give [0, 2, 3].
	 */
	private int[] initSectionIndices() {
		Map<Integer, Integer> indiceMap = new HashMap<Integer, Integer>();
        ArrayList<Integer> indices = new ArrayList<Integer>();
        int key;
        for (int i = 0; i < mybetDates.size(); i++) {
            key = mybetState(i);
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
	
	/**
	 * Caches the row's child views, found once when the row is inflated.
	 */
	class ViewHolder {
		private TextView tv_guess_mybet_time, tv_guess_mybet_title1, tv_guess_mybet_title2, tv_guess_mybet_invest_money, tv_guess_mybet_state, tv_bet_number;
		private AutoIncreaseTextView tv_guess_mybet_earnings;
		private Button btn_guess_mybet_withdraw;
		private LinearLayout lv_guess_item_list;
		public ViewHolder(View view) {
			tv_guess_mybet_time = (TextView) view.findViewById(R.id.tv_guess_mybet_time);
			tv_guess_mybet_title1 = (TextView) view.findViewById(R.id.tv_guess_mybet_title1);
			tv_guess_mybet_title2 = (TextView) view.findViewById(R.id.tv_guess_mybet_title2);
			tv_guess_mybet_invest_money = (TextView) view.findViewById(R.id.tv_guess_mybet_invest_money);
			tv_guess_mybet_state = (TextView) view.findViewById(R.id.tv_guess_mybet_state);
			tv_bet_number = (TextView) view.findViewById(R.id.tv_bet_number);
			tv_guess_mybet_earnings = (AutoIncreaseTextView) view.findViewById(R.id.tv_guess_mybet_earnings);
			btn_guess_mybet_withdraw = (Button) view.findViewById(R.id.btn_guess_mybet_withdraw);
			lv_guess_item_list = (LinearLayout) view.findViewById(R.id.lv_guess_item_list);
		}
	}
	
	/**
	 * Caches the header's label view for reuse across recycled headers.
	 */
	class HeaderHolder {
		public TextView fyzb_guess_time_day;
		public HeaderHolder(View view) {
			fyzb_guess_time_day = (TextView) view.findViewById(R.id.fyzb_guess_time_day);;
		}
	}
	
	/**
	 * Maps "running" to unSettlement, and "win" to get or unget depending on whether the payout
	 * was collected. Every other status, including "lose", maps to get, so lost bets share a
	 * header with collected wins.
	 */
	private int mybetState(int position) {
		String betState = mybetDates.get(position).getStatus();
		boolean winGetState = mybetDates.get(position).getAlreadyGet();
		return betState.equals("running") ? R.string.gamble_mybet_unSettlement : (betState.equals("win") ? (winGetState ? R.string.gamble_mybet_get : R.string.gamble_mybet_unget) : R.string.gamble_mybet_get);
    }
}
