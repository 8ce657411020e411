/*
 * Fills a list of championship bet rows, one per GambleChampBean, with bet time, teams or result
 * score, stake, player count and a status block for running, win or lose. A winning row not yet
 * claimed gets a button that asks GambleManager for the award; on success the returned amount is
 * added to the global ticket count and the activity's money display is refreshed. Tapping the
 * detail label starts a BetChampHistoryAsyncTask that fetches bet records, stores them by row
 * position in champMybets, maps them to chosen options in dates, then calls notifyDataSetChanged.
 * getView draws a row expanded exactly when dates holds an entry for its position.
 */
package com.gallano.gamble.guess;

import air.fyzb3.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallano.activity.FyzbGuessMybetsActivity;
import com.gallano.gamble.GambleGetChampisonshipTicketResult;
import com.gallano.gamble.GambleGetChampisonshipTicketResultListener;
import com.gallano.gamble.GambleManager;
import com.gallano.gamble.GambleMatchOption;
import com.gallano.util.BasicToolUtil;
import com.gallano.util.GlobalConfig;
import com.gallano.util.HttpUtil;
import com.gallano.util.JSONUtil;
import com.gallano.util.StringUtils;
import com.gallano.util.UIUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class GuessChampAdapter extends BaseAdapter{
	/**
	 * Backing list, kept by reference; getCount and getItem treat null as empty.
	 */
	private List<GambleChampBean> myChampDates;
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Row position to the options matched from that row's fetched bets. Keys are adapter
	 * positions, so entries follow positions, not beans.
	 */
	private HashMap<Integer, ArrayList<GambleMatchOption>> dates;
	/**
	 * Accumulates, in fetch order, every bet list fetched by any row via putMybetDates.
	 */
	private ArrayList<GambleMatchMybet> myGambleMatchMybets;
	/**
	 * Row position to the raw bet records fetched for that row; getView reads the displayed
	 * amounts from here by option index.
	 */
	private HashMap<Integer, List<GambleMatchMybet>> champMybets = new HashMap<Integer, List<GambleMatchMybet>>();
	/**
	 * Holder of the row most recently bound; every getView call overwrites it, which is why the
	 * click callbacks capture the local rowHolder instead.
	 */
	private ViewHolder holder;
	/**
	 * Match info of the bean most recently bound, replaced on each getView call.
	 */
	private GambleChampMatchInfo matchinfo;

	public GuessChampAdapter(List<GambleChampBean> myChampHosities,Context context) 
	{
		this.myChampDates = myChampHosities;
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		dates=new HashMap<Integer, ArrayList<GambleMatchOption>>();
		myGambleMatchMybets=new ArrayList<GambleMatchMybet>();
		
	}

	/**
	 * Replaces any earlier entry, so fetching the same row again overwrites its options.
	 */
	public void putChampItemDate(Integer pos,ArrayList<GambleMatchOption> newdates){
		dates.put(pos,newdates);
	}
	
	/**
	 * Appends without checking, so fetching the same row twice stores its bets twice.
	 */
	public void putMybetDates(List<GambleMatchMybet> mybets){
		myGambleMatchMybets.addAll(mybets);
	}
	
	@Override
	public int getCount() {
		return myChampDates == null?0:myChampDates.size();
	}

	@Override
	public GambleChampBean getItem(int i) {
		return myChampDates == null?null:myChampDates.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id, so ids shift when the list changes.
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates and caches a holder only for new views; recycled views reuse the holder stored
		// in their tag.
		if (convertView == null){
			convertView = inflater.inflate(R.layout.view_item_guess_mychamp, parent,false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// holder of this row, kept for the click callbacks
		final ViewHolder rowHolder = holder;
		final GambleChampBean myChampHosityBean = myChampDates.get(position);
		// Tags the claim button with the bean shown now; the claim callback compares this tag so
		// that a row recycled for another bean before the server answers keeps that bean's button.
		holder.bt_champ_getmoney.setTag(myChampHosityBean);
		matchinfo =myChampHosityBean.getMatchInfo();
		
		// Formats ctime as year-month-day hour:minute in the device's default time zone.
		DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String formattime=format1.format(myChampHosityBean.getCtime());
		holder.tv_champ_mybet_time.setText(formattime);
		String result = myChampHosityBean.getResultScore();
		// With a result score the title reads host, score, guest separated by spaces; without one
		// it reads host VS guest.
		if(StringUtils.isNotEmpty(result)){
			holder.tv_champ_mybet_title1.setText(matchinfo.getHostTeam()+" "+result+" "+matchinfo.getGuestTeam());
		}else{
			holder.tv_champ_mybet_title1.setText(matchinfo.getHostTeam()+" VS "+matchinfo.getGuestTeam());
		}
		
		holder.tv_champ_into_money.setText(Integer.toString(myChampHosityBean.getCost()));
		holder.tv_champ_mybet_cost.setText(myChampHosityBean.getNum()+"人场");
		
		if (myChampHosityBean.getStatus().equals("running"))
		{
			holder.tv_champ_fail_tip.setVisibility(View.GONE);
			holder.tv_champ_win.setText(mContext.getResources().getString(R.string.champ_state_running));
			holder.tv_champ_ranking.setVisibility(View.GONE);
			holder.layout_getmoney_view.setVisibility(View.GONE);
			holder.tv_champ_fail_tip.setVisibility(View.GONE);
			holder.tv_champ_run_tip.setVisibility(View.VISIBLE);
			holder.tv_champ_run_tip.setText(mContext.getString(R.string.champ_run_tip));
		}
		else if (myChampHosityBean.getStatus().equals("win"))
		{
			holder.tv_champ_fail_tip.setVisibility(View.GONE);
			holder.layout_getmoney_view.setVisibility(View.VISIBLE);
			// The champ_win_getchip format string is filled with the bean's win value; the lose
			// branch reuses it.
			String getchip=String.format(mContext.getResources().getString(R.string.champ_win_getchip), myChampHosityBean.getWin());
			holder.tv_champ_run_tip.setVisibility(View.GONE);
			holder.tv_champ_fail_tip.setVisibility(View.GONE);
			holder.tv_champ_win.setText(getchip);
			holder.tv_champ_ranking.setVisibility(View.VISIBLE);
			holder.tv_champ_win_num.setVisibility(View.VISIBLE);
			// Already claimed: the button is hidden and the claimed label shown, and no click
			// listener is set.
			if(myChampHosityBean.isAlreadyGet()){
				
				holder.bt_champ_getmoney.setVisibility(View.GONE);
				holder.tv_champ_win_alreadyget.setVisibility(View.VISIBLE);
				holder.tv_champ_ranking.setText(String.format(mContext.getResources().getString(R.string.champ_state_ranking), myChampHosityBean.getRank()));
				holder.tv_champ_win_num.setText(String.format(mContext.getResources().getString(R.string.champ_win_tip),myChampHosityBean.getAward()));
			}else{
				holder.tv_champ_fail_tip.setVisibility(View.GONE);
				holder.bt_champ_getmoney.setVisibility(View.VISIBLE);
				holder.tv_champ_win_alreadyget.setVisibility(View.GONE);
				holder.tv_champ_ranking.setText(String.format(mContext.getResources().getString(R.string.champ_state_ranking), myChampHosityBean.getRank()));
				holder.tv_champ_win_num.setText(String.format(mContext.getResources().getString(R.string.champ_win_tip),myChampHosityBean.getAward()));
				// Set again on each bind so the listener captures the bean currently shown in this
				// row.
				holder.bt_champ_getmoney.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {					
						// The result is handled through runOnUiThread, which requires mContext to
						// be an Activity.
						GambleManager.getInstance().getChampionshipTicket(myChampHosityBean.get_id(),new GambleGetChampisonshipTicketResultListener() {
							
							@Override
							public void onResult(final GambleGetChampisonshipTicketResult gambleGetChampisonshipTicketResult) {
								((Activity)mContext).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// A ret of 0 is treated as success; any other value only
										// shows a toast, leaving the bean unclaimed and the button
										// visible.
										if(gambleGetChampisonshipTicketResult.getRet() == 0){
											if (rowHolder.bt_champ_getmoney.getTag() == myChampHosityBean) {
												rowHolder.bt_champ_getmoney.setVisibility(View.GONE);
												rowHolder.tv_champ_win_alreadyget.setVisibility(View.VISIBLE);
											}
											// Marks the bean itself, so any later bind of this row
											// takes the already-claimed branch even if the view
											// was recycled.
											myChampHosityBean.setAlreadyGet(true);
											// Example: 50 tickets held and a result whose getGet
											// is 20 stores 70.
											int tickets = GlobalConfig.instance().getUserInteractInfo().getTickets();
											tickets = tickets + gambleGetChampisonshipTicketResult.getGet();
											GlobalConfig.instance().getUserInteractInfo().setTickets(tickets);
											// Static call on the activity that refreshes the shown
											// money figures from the updated global info.
											FyzbGuessMybetsActivity.UpdateUserMoneyInfo();
										}else{
											UIUtils.showToast(mContext,mContext.getResources().getString(R.string.gamble_withdraw_unsuccess));
										}
									}
								});
							}
						});

					}
				});
			}
		}
		
		else if (myChampHosityBean.getStatus().equals("lose"))
		{
			// Lose rows show the win amount and rank like win rows, but hide the claim area and
			// show the failure tip.
			holder.tv_champ_run_tip.setVisibility(View.GONE);
			holder.tv_champ_ranking.setVisibility(View.VISIBLE);
			holder.tv_champ_win.setText(String.format(mContext.getResources().getString(R.string.champ_win_getchip),myChampHosityBean.getWin()));
			holder.tv_champ_ranking.setText(String.format(mContext.getResources().getString(R.string.champ_state_ranking), myChampHosityBean.getRank()));
			holder.tv_champ_ranking.setVisibility(View.VISIBLE);
			holder.layout_getmoney_view.setVisibility(View.GONE);
			holder.tv_champ_fail_tip.setVisibility(View.VISIBLE);
			holder.tv_champ_run_tip.setVisibility(View.GONE);
			holder.tv_champ_fail_tip.setText(mContext.getString(R.string.champ_fail_tip));
		}
		
		
		
		
		//点击显示竞猜内容
		holder.tv_show_bet_deteil.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String Championid = myChampHosityBean.getChampionid();
				// Without a championid no request is made and a toast says no bet records were
				// found.
				if(StringUtils.isNotEmpty(Championid)){
					// Fetches only while the row's option container is empty; once it is filled,
					// further taps start no new request.
					if (rowHolder.lv_champ_item_list.getChildCount()==0) {
						BetChampHistoryAsyncTask betChampHistoryAsyncTask = new BetChampHistoryAsyncTask(position, Championid,myChampHosityBean.getMid());
						// Set before execute because onPostExecute writes visibility through this
						// holder.
						betChampHistoryAsyncTask.taskHolder = rowHolder;
						betChampHistoryAsyncTask.execute();
					}
				}else {
					UIUtils.showToast(mContext,"暂时没有查询到下注记录");
				}
				
			}
		});
		// A recycled container still holds the previous bean's option views, so it is cleared
		// before rebuilding.
		if(holder.lv_champ_item_list.getChildCount()!=0){
			holder.lv_champ_item_list.removeAllViews();
		}
		//显示竞猜内容
		if(dates.get(position)!=null){
			// setBounds is needed because setCompoundDrawables uses the drawable's own bounds
			// rather than its intrinsic size.
			Drawable nav_up=mContext.getResources().getDrawable(R.drawable.guess_mychamp_arrow_down);
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
			holder.tv_show_bet_deteil.setCompoundDrawables(null,null,nav_up,null);
			holder.view_line_show.setVisibility(View.VISIBLE);
			holder.lv_champ_item_list.setVisibility(View.VISIBLE);
			ArrayList<GambleMatchOption> arrayList = dates.get(position);
			List<GambleMatchMybet> rowBets = champMybets.get(position);
			for (int i = 0; i < arrayList.size(); i++) {
				// Inflated with the parent only for layout params and not attached; it is added to
				// the row's container at the end of the loop.
				RelativeLayout layout=(RelativeLayout)inflater.inflate(R.layout.layout_guess_champion_item, parent,false);
				TextView tvName=(TextView) layout.findViewById(R.id.tv_champ_name_item_text);
				TextView tvMoney=(TextView) layout.findViewById(R.id.tv_champ_money_text);
				TextView tvRate=(TextView) layout.findViewById(R.id.tv_champ_rate);
				View view_line_item = layout.findViewById(R.id.view_line_item);
				ImageView iv_champion_win = (ImageView) layout.findViewById(R.id.iv_champion_win);
				// The last option's divider is hidden so no line is drawn under the final entry.
				if (i==arrayList.size()-1)
				{
					view_line_item.setVisibility(View.GONE);
				}
				if (rowBets != null && rowBets.size()>0) {
					// The amount is taken by option index i from this position's bet list. It
					// only fits when the i-th bet lines up with the i-th option built by
					// screendate.
					tvMoney.setText(rowBets.get(i).getCount()+"");
				}
				tvName.setText(arrayList.get(i).getName());
				String rate = BasicToolUtil.calculateRate(arrayList.get(i).getRate(), 1000);
				tvRate.setText("X"+rate);
				// The win marker is set both ways because the views are freshly inflated per
				// option but the rule is explicit for each.
				if (arrayList.get(i).isWin())
				{
					iv_champion_win.setVisibility(View.VISIBLE);
				}
				else {
					iv_champion_win.setVisibility(View.GONE);
				}
				holder.lv_champ_item_list.addView(layout);
			}
		}else {
			// Collapsed rows show the right arrow and hide the divider; the container was already
			// emptied above.
			Drawable nav_up=mContext.getResources().getDrawable(R.drawable.guess_mychamp_arrow_right);
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
			holder.tv_show_bet_deteil.setCompoundDrawables(null,null,nav_up,null);
			holder.view_line_show.setVisibility(View.GONE);
		}
		return convertView;
	}
	/**
	 * Fetches one row's bet records off the UI thread and, on success, stores them and triggers a
	 * redraw of the list.
	 */
	private class BetChampHistoryAsyncTask extends AsyncTask<String, Void, Void> {
		private String  jsons;
		private   List<GambleMatchMybet> mybets;
		private ArrayList<GambleMatchOption> matchOptions;
		private int position;
		private String opid;
		private String champStringid;
		private String champStringmid;
		/**
		 * Assigned by the click handler after construction; onPostExecute dereferences it.
		 */
		private ViewHolder taskHolder;
		public BetChampHistoryAsyncTask(int pos,String championid,String mid){
			this.champStringid = championid;
			this.champStringmid = mid;
			this.position = pos;
		}
		
		@Override
		protected void onPreExecute() {
			// Shows the activity's static loading view for the duration of the request.
			FyzbGuessMybetsActivity.champ_loading_view.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Void doInBackground(String... lastTime) {
			Map<String, String> params=new HashMap<String, String>();
			params.put("championid", champStringid);
			params.put("mid", champStringmid);
			jsons = HttpUtil.getRequestStrive("http://control.gm.example/gamble/championship/betrecords", params);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			FyzbGuessMybetsActivity.champ_loading_view.setVisibility(View.GONE);
			// Only a nonempty string that is a valid JSON array is parsed; any other response
			// hides the container and shows the no-records toast.
			if(StringUtils.isNotEmpty(jsons)&&JSONUtil.isValidJSONArray(jsons)){
				mybets = GambleMatchMybet.parseJsonArray(jsons);
				if (mybets.size()>0) {
					taskHolder.lv_champ_item_list.setVisibility(View.VISIBLE);
					// Bets and options are stored before notifyDataSetChanged so that getView,
					// when it rebuilds the row, finds both dates and champMybets filled.
					putMybetDates(mybets);
					champMybets.put(position, mybets);
					screendate(position, mybets);
					notifyDataSetChanged();
				}else {
					taskHolder.lv_champ_item_list.setVisibility(View.GONE);
					UIUtils.showToast(mContext,"暂时没有查询到下注记录");
				}
			}else {
				taskHolder.lv_champ_item_list.setVisibility(View.GONE);
				UIUtils.showToast(mContext,"暂时没有查询到下注记录");
			}
		}

		/**
		 * For each bet, scans its match type's options for those whose id equals the bet's opid.
		 * Example: bets with opids a and b against options a, b, c yield a, b. A bet with no match
		 * adds nothing. The result is stored under pos even when empty, and an empty entry still
		 * draws the row expanded.
		 */
		private void screendate(int pos,List<GambleMatchMybet> mybets) {
			ArrayList<GambleMatchOption> matchOptionsdates = new ArrayList<GambleMatchOption>();
			for (int j = 0; j < mybets.size(); j++) {
				opid = mybets.get(j).getOpid();
				matchOptions = mybets.get(j).getMatchTypeOption().getMatchOptions();
				for (int i = 0; i < matchOptions.size(); i++) {
					if (opid.equals(matchOptions.get(i).getId())) {
						matchOptionsdates.add(matchOptions.get(i));
					}
				}
			}
			putChampItemDate(pos, matchOptionsdates);
		}
	}
	
	/**
	 * Caches the row's child views so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	class ViewHolder {
		private TextView tv_champ_mybet_time;
		private TextView tv_champ_stage;
		private TextView tv_champ_mybet_title1;
		private TextView tv_champ_win;
		private TextView tv_champ_ranking;
		private TextView tv_champ_fail_tip;
		private TextView tv_champ_run_tip;
		private TextView tv_champ_win_num;
		private TextView tv_champ_win_alreadyget;
		
		private TextView tv_champ_mybet_cost;
		private TextView tv_show_bet_deteil;
		private LinearLayout lv_champ_item_list;
		private TextView tv_champ_into_money;
		private Button bt_champ_getmoney;
		private RelativeLayout layout_getmoney_view;
		private View view_line_show;
		public ViewHolder(View view){
		  tv_champ_mybet_time=(TextView)view.findViewById(R.id.tv_champ_mybet_time);
		  tv_champ_mybet_title1=(TextView)view.findViewById(R.id.tv_champ_mybet_title1);
		  tv_champ_stage=(TextView)view.findViewById(R.id.tv_champ_stage);
		  tv_champ_win = (TextView)view.findViewById(R.id.tv_champ_win);
		  tv_champ_ranking = (TextView)view.findViewById(R.id.tv_champ_ranking);
		  tv_champ_fail_tip = (TextView)view.findViewById(R.id.tv_champ_fail_tip);
		  tv_champ_run_tip = (TextView)view.findViewById(R.id.tv_champ_run_tip);
		  tv_champ_win_num = (TextView)view.findViewById(R.id.tv_champ_win_num);
		  tv_champ_win_alreadyget = (TextView)view.findViewById(R.id.tv_champ_win_alreadyget);
		  tv_champ_mybet_cost=(TextView)view.findViewById(R.id.tv_champ_mybet_cost);
		  tv_show_bet_deteil=(TextView)view.findViewById(R.id.tv_show_bet_deteil);
		  lv_champ_item_list=(LinearLayout)view.findViewById(R.id.lv_champ_item_list);
		  tv_champ_into_money=(TextView)view.findViewById(R.id.tv_champ_into_money);
		  bt_champ_getmoney = (Button)view.findViewById(R.id.bt_champ_getmoney);
		  layout_getmoney_view =(RelativeLayout)view.findViewById(R.id.layout_getmoney_view);
		  view_line_show = view.findViewById(R.id.view_line_show);
		}
	}
	
}
