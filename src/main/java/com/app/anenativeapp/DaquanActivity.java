/*
 * Shows channels as three grids, for entry types 1, 2 and 3, built from the channel list that
 * another thread downloads into FyzbMainActivity.allChData. onCreate hides the scroll view, wires
 * each grid and its expand button, and starts a timer that polls for the data. When the data
 * arrives, parseData fills the static arrays on the timer thread, and message 0x1234 makes the UI
 * thread show the view and call initAdapter. A tapped item becomes message 0x1235, and
 * onItemSelected records it in history, sends a "msg1" event to ActionScript and closes the
 * screen.
 */
package com.app.anenativeapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dq.ChannelGridAdapter;
import com.dq.ChannelInfo;
import com.dq.MyGridView;
import com.impl.ChoiceObserver;
import com.list.cls.HistoryPreference;
import com.list.cls.Product;
import com.log.LogOut;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DaquanActivity extends Activity implements ChoiceObserver {

	public static JSONObject[][] jarr = null;

	ExpandableListView expandableListView;
	ProgressBar progress;
	ScrollView sv;
	
	/**
	 * Full per-type lists are static, so they outlive this instance; later openings of the screen
	 * reuse them because parseData returns early once all six arrays are set.
	 */
	private static JSONObject[] tyJsonArr = null;
	private static JSONObject[] yxJsonArr = null;
	/**
	 * Default arrays hold at most the first 15 entries of each type, which is what a collapsed
	 * grid shows.
	 */
	private static JSONObject[] defaultYxJsonArr = null;
	
	private static JSONObject[] zyJsonArr = null;
	private static JSONObject[] defaultZyJsonArr = null;
	private static JSONObject[] defaultTyJsonArr = null;
	
	JSONArray jsonArray = null;
	
	private Timer tm;
	
	private ChannelGridAdapter tyAdapter;
	private ChannelGridAdapter yxAdapter;
	private ChannelGridAdapter zyAdapter;
	
	private MyGridView tyGridView;
	private MyGridView yxGridView;
	private MyGridView zyGridView;
	
	TextView tyBtn;
	TextView yxBtn;
	TextView zyBtn;
	
	/**
	 * Each flag records which array currently backs its grid; click positions are looked up in
	 * that same array, so the flag and the adapter list must change together.
	 */
	private Boolean tyExp = false;
	private Boolean yxExp = false;
	private Boolean zyExp = false;
	
	
	/**
	 * Set through setSelectedChinfo and read by the no-argument onItemSelected.
	 */
	public static ChannelInfo selectedChinfo;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogOut.log("DaquanActivity", "onCreate");
		// Resources are looked up through FyzbMainActivity.freContext, so that field must be set
		// before this activity starts; ANENativeFunction1.call sets it.
		setContentView(FyzbMainActivity.freContext.getResourceId("layout.layout_daquan"));

		
		// Hide everything until we are done loading
		progress = (ProgressBar) findViewById(FyzbMainActivity.freContext.getResourceId("id.dqprogress"));
		sv = (ScrollView) findViewById(FyzbMainActivity.freContext.getResourceId("id.mainview"));
        sv.setVisibility(View.INVISIBLE);
    	
        
        @SuppressLint("HandlerLeak")
		Handler myhandler=new Handler(){
    		public void handleMessage(Message msg)
    		{
    			if(msg.what== 0x1234){
    				LogOut.log("DaquanActivity", "handleMessage");
    				progress.setVisibility(View.GONE);
    				sv.setVisibility(View.VISIBLE);
    				initAdapter();
  			        super.handleMessage(msg);
    			}else if(msg.what  == 0x1235){
    				onItemSelected((JSONObject)msg.obj);
    			}
    		}

		};
		
        tyGridView = (MyGridView) findViewById(FyzbMainActivity.freContext.getResourceId("id.tyChannel"));
        tyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				JSONObject obj = null;
				if(tyExp){
					// The position indexes the array the adapter shows, e.g. with 40 entries
					// expanded, position 20 exists only in tyJsonArr.
					obj = tyJsonArr[position];
				}else{
					obj = defaultTyJsonArr[position];
				}
				Message msg = new Message();
				msg.what = 0x1235;
				msg.obj = obj;
				myhandler.sendMessage(msg);
			}
      });

        tyAdapter = new ChannelGridAdapter(DaquanActivity.this);
        tyBtn = (TextView) findViewById(FyzbMainActivity.freContext.getResourceId("id.tyCtrl"));
        tyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between the first-15 list and the full list, then flips the button label
				// to match.
				if (tyExp) {
					tyAdapter.setList(defaultTyJsonArr);
					tyAdapter.notifyDataSetChanged();
					tyExp = false;
					tyBtn.setText("展开全部");
				} else {
					LogOut.log("DaquanActivity", "Start a new thread to setList tyJsonArr!!!!!!!!!!");
					tyAdapter.setList(tyJsonArr);
					tyAdapter.notifyDataSetChanged();
					tyExp = true;
					tyBtn.setText("收起");
				}
			}
        });
		
        
        yxGridView = (MyGridView) findViewById(FyzbMainActivity.freContext.getResourceId("id.yxChannel"));
        yxGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				JSONObject obj = null;
				if(yxExp){
					obj = yxJsonArr[position];
				}else{
					obj = defaultYxJsonArr[position];
				}
				Message msg = new Message();
				msg.what = 0x1235;
				msg.obj = obj;
				myhandler.sendMessage(msg);
			}
        });
		
        yxAdapter = new ChannelGridAdapter(DaquanActivity.this);
        yxBtn = (TextView) findViewById(FyzbMainActivity.freContext.getResourceId("id.yxCtrl"));
        yxBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (yxExp) {
					yxAdapter.setList(defaultYxJsonArr);
					yxAdapter.notifyDataSetChanged();
					yxExp = false;
					yxBtn.setText("展开全部");
				} else {
					yxAdapter.setList(yxJsonArr);
					yxAdapter.notifyDataSetChanged();
					yxExp = true;
					yxBtn.setText("收起");
				}
				LogOut.log("EventManager", "Open a new thread to process Done!!!!");
			}
        });
		
        zyGridView = (MyGridView) findViewById(FyzbMainActivity.freContext.getResourceId("id.zyChannel"));
        zyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				JSONObject obj = null;
				if(zyExp){
					obj = zyJsonArr[position];
				}else{
					obj = defaultZyJsonArr[position];
				}
				Message msg = new Message();
				msg.what = 0x1235;
				msg.obj = obj;
				myhandler.sendMessage(msg);
			}
        });

        zyAdapter = new ChannelGridAdapter(DaquanActivity.this);
        zyBtn = (TextView) findViewById(FyzbMainActivity.freContext.getResourceId("id.zyCtrl"));
        zyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (zyExp) {
					zyAdapter.setList(defaultZyJsonArr);
					zyAdapter.notifyDataSetChanged();
					zyExp = false;
					zyBtn.setText("展开全部");
				} else {
					LogOut.log("DaquanActivity", "Open a new thread to process zyCtrl zhankai");
					zyAdapter.setList(zyJsonArr);
					zyAdapter.notifyDataSetChanged();
					zyExp = true;
					zyBtn.setText("收起");
					LogOut.log("EventManager", "Open a new thread to process Done!!!!");
				}
			}
        });
		
		// Polls every 3 seconds on the timer thread until the background download fills allChData.
		// It parses there, hands UI work to the handler, then cancels this task and its timer.
		tm = new Timer();
		tm.schedule(new TimerTask() {
			@Override
			public void run() {
				LogOut.log("DaquanActivity", "check");
				// The task repeats every 3 s until the field is no longer "".
				if(FyzbMainActivity.allChData != ""){
					LogOut.log("DaquanActivity", FyzbMainActivity.allChData);
					parseData(FyzbMainActivity.allChData);
					Message msg = new Message();
					msg.what = 0x1234;
					myhandler.sendMessage(msg);
					// Cancelling both the task and the timer ends the polling thread after one
					// successful parse.
					cancel();
					tm.cancel();
				}
			}
		}, 0, 3000);
	}

	/**
	 * A missing "name" or "playerCode" leaves that value as ""; playerCode is used as both the cid
	 * and the product id of the saved history entry.
	 */
	private void onItemSelected(JSONObject obj) {
		String cname = "";	
		String cid = "";
		try {
			cname = obj.getString("name");
		} catch (JSONException e) {
			LogOut.log("DaquanActivity", e.getMessage());
		}
		try {
			cid = obj.getString("playerCode");
		} catch (JSONException e) {
			LogOut.log("DaquanActivity", e.getMessage());
		}
		Product pt= new Product();
		pt.setCid(cid);
		pt.setProductID(cid);
		pt.setProductName(cname);
		
		HistoryPreference.getInstance(this).saveProgram(pt);
		
		// The payload is "cid|name", e.g. "42|News".
		EventController.dispatchAneEvent(FyzbMainActivity.freContext, "msg1", cid + "|" + cname);
		this.finish();
	}
	
	/**
	 * Runs on the UI thread after parseData and binds each grid to its first-15 list.
	 */
	public void initAdapter(){
		progress.setVisibility(View.GONE);
		
		tyAdapter.setList(defaultTyJsonArr);
		tyGridView.setAdapter(tyAdapter);
		tyAdapter.notifyDataSetChanged();
		
		yxAdapter.setList(defaultYxJsonArr);
		yxGridView.setAdapter(yxAdapter);
		yxAdapter.notifyDataSetChanged();

		zyAdapter.setList(defaultZyJsonArr);
		zyGridView.setAdapter(zyAdapter);
		zyAdapter.notifyDataSetChanged();
	}
	

	/**
	 * Two passes. The first counts entries per type to size the full arrays, and the second fills
	 * them in feed order. Other type values are ignored. The default arrays hold the first 15 of
	 * each type.
	 */
	public void parseData(String data){
		// After the first parse, later calls with new data are ignored because the arrays are
		// static.
		if(tyJsonArr != null && defaultTyJsonArr != null && yxJsonArr != null && 
				defaultYxJsonArr != null && zyJsonArr != null && defaultZyJsonArr != null){
			return;
		}
    	try {     
        	JSONArray jsonArr = new JSONArray(data);
        	
        	int i = 0;
        	int j = 0;
        	int k = 0;
        	int ajson_i = 0;
        	int ajson_j = 0;
        	int ajson_k = 0;
        	// Example: types [1, 1, 2, 3, 1] give counts i=3, j=1, k=1, so every default array
        	// takes all its entries; with 20 type-1 entries, tyJsonArr holds 20 and
        	// defaultTyJsonArr holds 15.
        	int num = 15;
        	for(int x=0; x < jsonArr.length(); x++){
        		JSONObject jsonObj = jsonArr.getJSONObject(x);
        		if(jsonObj.getInt("type") == 1){
            		i++;
        		}else if(jsonObj.getInt("type") == 2){
            		j++;
        		}else if(jsonObj.getInt("type") == 3){
            		k++;
        		}
        	}
        	
    		tyJsonArr = new JSONObject[i];
    		defaultTyJsonArr= new JSONObject[Math.min(i, num)];
    		yxJsonArr = new JSONObject[j];
    		defaultYxJsonArr= new JSONObject[Math.min(j, num)];
    		zyJsonArr = new JSONObject[k];
    		defaultZyJsonArr= new JSONObject[Math.min(k, num)];

    		// reuse the counters as fill positions for the full lists
    		i = 0;
    		j = 0;
    		k = 0;
    		for(int x=0; x < jsonArr.length(); x++){
        		JSONObject jsonObj = jsonArr.getJSONObject(x);
        		if(jsonObj.getInt("type") == 1){
        			if(ajson_i < num){
        				defaultTyJsonArr[ajson_i++] = jsonObj;
        			}
        			tyJsonArr[i++] = jsonObj;
        		}else if(jsonObj.getInt("type") == 2){
        			if(ajson_j < num){
        				defaultYxJsonArr[ajson_j++] = jsonObj;
        			}
        			yxJsonArr[j++] = jsonObj;
        		}else if(jsonObj.getInt("type") == 3){
        			if(ajson_k < num){
        				defaultZyJsonArr[ajson_k++] = jsonObj;
        			}
        			zyJsonArr[k++] = jsonObj;
        		}
        	}        	
            
    	} catch (JSONException e) {
    		// If the error comes after allocation, the arrays keep null slots, and since all six
    		// are now non-null, later calls will not parse again.
    		LogOut.log("DaquanActivity", e.getMessage());
    	}
	}

	
	protected void onStart() {
		LogOut.log("DaquanActivity", "onStart");
		super.onStart();
	}
	
	protected void onDestroy() {
		LogOut.log("DaquanActivity", "onDestroy");
		// Stops the polling if the screen closes before the data arrives; calling cancel on a
		// timer already cancelled does nothing.
		tm.cancel();
		super.onDestroy();
	}
	
	protected void onResume() {
		LogOut.log("DaquanActivity", "onResume");
		super.onResume();
	}
	
	protected void onStop() {
		LogOut.log("DaquanActivity", "onStop");
		super.onStop();
	}
	
	protected void onPause() {
		LogOut.log("DaquanActivity", "onPause");
		super.onPause();
	}

	/**
	 * Must be called before the ChoiceObserver callback onItemSelected(), which reads this field.
	 */
	public static void setSelectedChinfo(ChannelInfo chinfo) {
		selectedChinfo = chinfo;
	}

	
	
	/**
	 * ChoiceObserver callback: sends the same "cid|name" event using selectedChinfo, which must be
	 * non-null, then closes the screen.
	 */
	@Override
	public
	void onItemSelected() {
		System.out.println("B is invoked");
		
		EventController.dispatchAneEvent(FyzbMainActivity.freContext, "msg1", selectedChinfo.getCid()+ "|" + selectedChinfo.getCname());
		this.finish();
		
	}
}
