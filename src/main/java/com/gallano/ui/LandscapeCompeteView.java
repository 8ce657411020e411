/*
 * Shows two bet totals as a split on a read-only SeekBar, whose progress is side A's share in
 * percent, clamped to 10..90. init jumps straight to the given totals. setNewCompete sets new
 * targets and sends a CHANGE_COMPETE message to the handler. Each message moves the shown totals a
 * tenth of the way toward the targets and reschedules itself one second later until both arrive.
 * targetCompete and currentCompete are shared between these methods and the handler.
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

public class LandscapeCompeteView extends LinearLayout {
	 private SeekBar competeBar;
	 /**
	  * Index 0 is side A and index 1 is side B; the handler moves currentCompete toward these
	  * values.
	  */
	 private int[] targetCompete = new int[2];
	 private int[] currentCompete = new int[2];
	 
	 private CompeteHandler  handler;
	 private final static int CHANGE_COMPETE = 1;
	 
	 private class CompeteHandler extends Handler
	 {
		 @Override
	        public void handleMessage(Message msg) {
	            if (msg.what == CHANGE_COMPETE) {
	                int competeA = targetCompete[0] - currentCompete[0];
	                int competeB = targetCompete[1] - currentCompete[1];
	                
	                
		 
		 if(targetCompete[0] + targetCompete[1] <=0)//没有投注，直接初始化
     	{
			competeBar.setProgress(50);
     	}
		 else
		 {
			 boolean needStartTime = false;
			 // A gap under 10 snaps to the target, and so does any negative gap where the target
			 // fell. Otherwise the total moves by a tenth of the gap, e.g. 0 toward 100 goes 10,
			 // then 19, then 27.
			 if(competeA < 10)
			 {
				 currentCompete[0] = targetCompete[0];
			 }
			 else
			 {
				 currentCompete[0] = currentCompete[0] + competeA/10;
				 needStartTime = true;
			 }
			 if(competeB < 10)
			 {
				 currentCompete[1] = targetCompete[1];
			 }
			 else
			 {
				 currentCompete[1] = currentCompete[1] + competeB/10;
				 needStartTime = true;
			 }
			 // Example: 30 and 70 give 30; the clamp below keeps each side visible as at least 10
			 // percent.
			 int new_num = (int) (100 * (currentCompete[0]*1.0/(currentCompete[0] + currentCompete[1])));
		 
			 if(new_num < 10)
	    		competeBar.setProgress(10);
	    	else if(new_num > 90)
	    		competeBar.setProgress(90);
	    	else
	    		competeBar.setProgress(new_num);
			 
			 
			 if(needStartTime)
			 {
				 Message message = handler.obtainMessage(CHANGE_COMPETE);
				 handler.sendMessageDelayed(message, 1000);
			 }
		 }
	            }
		 }
	 }
	 
	 public LandscapeCompeteView(Context context,AttributeSet attr)
	 {
		 super(context,attr);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.player_landscape_compete_view, this);
		competeBar = (SeekBar)findViewById(R.id.gamble_fast_bet_compete);
		// Consuming every touch keeps the user from dragging the bar.
		competeBar.setOnTouchListener(new OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        return true;
		    }
		});
		handler = new CompeteHandler();
	 }
	 public void init(int team1_bet_num, int team2_bet_num)
	 {
		 if(team1_bet_num == 0 && team2_bet_num == 0)
	     {
	     	competeBar.setProgress(50);
	     }
	     else if(team1_bet_num == 0 && team2_bet_num != 0)
	     {
	     	competeBar.setProgress(10);
	     }
	     else if(team1_bet_num != 0 && team2_bet_num == 0)
	     {
	     	competeBar.setProgress(90);
	     }
	     else
	     {
	     	// Example: 1 and 99 give 1, which the clamp raises to 10.
	     	int new_num = (int) (100 * ((team1_bet_num*1.0)/(team1_bet_num*1.0 + team2_bet_num)));
	     	if(new_num < 10)
	     		competeBar.setProgress(10);
	     	else if(new_num > 90)
	     		competeBar.setProgress(90);
	     	else
	     		competeBar.setProgress(new_num);
	     }
		 targetCompete[0]=team1_bet_num;
		 targetCompete[1]=team2_bet_num;
		 // Current equals target, so a later handler pass has nothing left to animate.
		 currentCompete[0]=team1_bet_num;
		 currentCompete[1]=team2_bet_num;
	 }
	 public void setNewCompete(int teamA,int teamB)
	 {
		 // Dropping pending steps keeps a single animation chain running toward the latest totals.
		 handler.removeMessages(CHANGE_COMPETE);
		 targetCompete[0]=teamA;
		 targetCompete[1]=teamB;
		 Message msg = handler.obtainMessage(CHANGE_COMPETE);
		 msg.sendToTarget();
	 }
}
