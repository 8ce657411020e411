/*
 * Shows two teams' bet counts as text and as a split SeekBar that the user cannot drag. init sets
 * the counts and the bar at once. setNewCompete stores new targets and starts a handler loop that
 * moves the shown counts toward those targets each second. targetCompete and currentCompete are
 * shared between these methods and the handler, which runs on the looper of the thread that built
 * the view.
 */
package com.gallano.ui;

import air.fyzb3.R;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class GambleFastBetCompeteView extends LinearLayout{
	
	private SeekBar competeBar;
	/**
	 * Index 0 is team 1 and index 1 is team 2; targetCompete holds the latest counts and
	 * currentCompete holds the values on screen.
	 */
	private int[] targetCompete= new int[2];
	private int[] currentCompete = new int[2];
	private static final int CHANGE_COMPETE = 1;
	private TextView team1BetNum;
	private TextView team2BetNum;
	
	private CompeteHandler handler;
	
	public GambleFastBetCompeteView(Context context, AttributeSet attrs) {
		super(context,attrs);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.gamble_fast_bet_compete_view, this);
		competeBar =(SeekBar)findViewById(R.id.gamble_fast_bet_compete);
		
		team1BetNum = (TextView)findViewById(R.id.team1_bet_num);
		team2BetNum = (TextView)findViewById(R.id.team2_bet_num);
		
		
		competeBar.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch, so the bar's progress changes only through
				// code.
				return true;
			}
		});
		
		handler = new CompeteHandler();
	}
	
	public void init(int team1_bet_num, int team2_bet_num){
		team1BetNum.setText(team1_bet_num + "");
		team2BetNum.setText(team2_bet_num + "");
		
		// One side at zero pins the bar at 10 or 90. Otherwise team 1's share is used, clamped to
		// 10..90: 30 vs 70 gives 30, and 1 vs 99 gives 1, raised to 10.
		if(team1_bet_num == 0 && team2_bet_num == 0){ //0:0
			competeBar.setProgress(50);
		}else if(team1_bet_num == 0 && team2_bet_num != 0){
			competeBar.setProgress(10);
		}else if(team1_bet_num != 0 && team2_bet_num == 0){
			competeBar.setProgress(90);
		}else{
			int progress = (int)(team1_bet_num *1.0 / (team1_bet_num *1.0 + team2_bet_num) * 100);
			
			if(progress < 10)progress = 10;
			else if(progress > 90) progress = 90;
			
			competeBar.setProgress(progress);
		}
		
		targetCompete[0] = team1_bet_num;
		targetCompete[1] = team2_bet_num;
		currentCompete[0] = team1_bet_num;
		currentCompete[1]= team2_bet_num;
	}
	
	
	public void setNewCompete(int team1_bet_num, int team2_bet_num){
		
		// Clearing pending steps first keeps only one animation loop running when updates arrive
		// quickly.
		handler.removeMessages(CHANGE_COMPETE);
		targetCompete[0] = team1_bet_num;
		targetCompete[1] = team2_bet_num;
		
		Message msg = handler.obtainMessage(CHANGE_COMPETE);
		msg.sendToTarget();
	}
	
	private class CompeteHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == CHANGE_COMPETE){
				int divert_0 = targetCompete[0] - currentCompete[0];
				int divert_1 = targetCompete[1] - currentCompete[1];
				
				boolean need_send_message = false;
				
				// A total of zero or less snaps both counts to the targets and centres the bar at
				// 50.
				if(targetCompete[0] + targetCompete[1] <= 0){
					currentCompete[0] = targetCompete[0];
					currentCompete[1] = targetCompete[1];
					team1BetNum.setText(currentCompete[0] + "");
					team2BetNum.setText(currentCompete[1] + "");
					competeBar.setProgress(50);
				}else{
					// A gap under 10, including any decrease, snaps at once; otherwise the count
					// moves a tenth of the gap by integer division. For example, 0 toward 100 goes
					// 0, 10, 19, 27, 34 and so on until the gap drops below 10.
					if(divert_0 < 10){
						currentCompete[0] = targetCompete[0];
					}else {
						currentCompete[0] += (divert_0/10);
						need_send_message = true;
					}
					
					if(divert_1 <10){
						currentCompete[1] = targetCompete[1];
					}else{
						currentCompete[1] += (divert_1/10);
						need_send_message = true;
					}
					
					team1BetNum.setText(currentCompete[0] + "");
					team2BetNum.setText(currentCompete[1]+ "");
					// One zero side gives 0 or 100 here, clamped to 10 or 90, the same as init.
					int progress = (int)(currentCompete[0]*1.0/(currentCompete[0] + currentCompete[1])*100);
					if(progress <10)
						competeBar.setProgress(10);
					else if(progress >90)
						competeBar.setProgress(90);
					else
						competeBar.setProgress(progress);
					
					// Another step is posted 1000 ms later only while at least one side moved by a
					// tenth instead of snapping.
					if(need_send_message){
						final Message message = handler.obtainMessage(CHANGE_COMPETE);
						handler.sendMessageDelayed(message, 1000);
					}
				}
			}
		}	
	}
	
}
