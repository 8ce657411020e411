/*
 * Shows two teams' bet split as a SeekBar that the user cannot drag, with no count text. init sets
 * the bar at once, and setNewCompete starts a handler loop that moves the shown counts toward new
 * targets a tenth of the gap per second. The bar shows team 1's share clamped to 10..90.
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

public class GambleLandscapeCompeteViewNormal extends LinearLayout{
	
	private SeekBar competeBar;
	private int[] targetCompete= new int[2];
	private int[] currentCompete = new int[2];
	private static final int CHANGE_COMPETE = 1;
	
	private CompeteHandler handler;
	
	public GambleLandscapeCompeteViewNormal(Context context, AttributeSet attrs) {
		super(context,attrs);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.landscape_gamble_compete_view_normal, this);
		competeBar = (SeekBar)findViewById(R.id.gamble_fast_bet_compete);
		
		competeBar.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every touch keeps the bar read-only to the user.
				return true;
			}
		});
		
		handler = new CompeteHandler();
	}
	
	public void init(int team1_bet_num, int team2_bet_num){

		
		// The 10 and 90 cases for one zero side match the 10..90 clamp used for the ratio: 1 vs 99
		// gives 1, raised to 10.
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
		
		// Dropping queued steps keeps a single loop working toward the newest targets.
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
				
				// Unlike the fast-bet view, this case only centres the bar and leaves
				// currentCompete unchanged, so the next loop starts from the old shown values.
				if(targetCompete[0] + targetCompete[1] <= 0){
					competeBar.setProgress(50);
				}else{
					// Gaps under 10, or decreases, snap to the target; larger gaps step by gap/10,
					// so 0 toward 50 goes 0, 5, 9, 13 and so on.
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
					
					
					int progress = (int)(currentCompete[0]*1.0/(currentCompete[0] + currentCompete[1])*100);
					if(progress <10)
						competeBar.setProgress(10);
					else if(progress >90)
						competeBar.setProgress(90);
					else
						competeBar.setProgress(progress);
					
					// Steps repeat every 1000 ms while either side is still moving by tenths.
					if(need_send_message){
						final Message message = handler.obtainMessage(CHANGE_COMPETE);
						handler.sendMessageDelayed(message, 1000);
					}
				}
			}
		}	
	}
	
}
