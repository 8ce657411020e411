/*
 * Shows a paged list of channels parsed from JSON that FyzbMainActivity holds in zbData. Unless
 * another instance was created in the last 3 seconds, onCreate starts a timer that waits for that
 * data. It then hands off through a main-thread Handler to init, which builds the adapter, the
 * list view and the product list, and shows the first page. Pages of 12 are appended when the user
 * scrolls to the footer and scrolling stops. Tapping a channel saves it to history, dispatches an
 * event with "cid|name" through EventController and closes the activity.
 */
package com.app.anenativeapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.list.cls.HandlerUpdateUI;
import com.list.cls.HistoryPreference;
import com.list.cls.MySimpleAdapter;
import com.list.cls.Product;
import com.list.cls.UIFactory;
import com.log.LogOut;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotActivity extends Activity
{
	/**
	 * Created in onCreate on the main thread, so the message posted from the timer's background
	 * thread is handled, and init runs, on the UI thread.
	 */
	public Handler myhandler;
	private ListView listView = null;
	/**
	 * Static and public so the current adapter is reachable from notifyChange and from outside the
	 * activity; initAdapter replaces it on each init.
	 */
	public static MySimpleAdapter adapter = null;
	// 一页显示的
	private static final int PAGESIZE = 12;
	/**
	 * Position of the last visible row, set by onScroll; the footer row counts, so this equals
	 * adapter.getCount() when the footer is on screen.
	 */
	private int lastItem = 0;
	private int totalPage = 0;
	private int pageNum = 0;
	/**
	 * True once the footer has been removed, so removeFooterView runs at most once per list view
	 * setup.
	 */
	private boolean footFlag = false;
	private LinearLayout footViewLayout = null;
	/**
	 * Static and filled only while null, so later instances reuse the products parsed by the first
	 * init instead of parsing chData again.
	 */
	private static List<Product> productsList = null;
	private String chData = "";

	private Intent serviceIntent = null;
	private Timer timer = null;
	
	public static Context context = null;
	public static String appFilesDir = "";
	
	/**
	 * Creation time of the last instance that ran setup; the start value of -1 makes the first
	 * onCreate always pass the 3000 ms check.
	 */
	public static long preTime=-1;
	
	private ProgressBar progress;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		long now=new Date().getTime();
		// A creation within 3 seconds of the last one skips all setup, with no layout, handler or
		// timer; e.g. preTime 10000 and now 12500 gives 2500, below 3000.
		if(now-preTime<3000){
			LogOut.log("HotActivity", "onCreate:"+now+":cancel");
		}else{
			LogOut.log("HotActivity", "onCreate:"+now);
			preTime=now;
			context=HotActivity.this;
			appFilesDir = this.getFilesDir().getAbsolutePath();
			this.setContentView(FyzbMainActivity.freContext.getResourceId("layout.layout_hot"));
			progress=(ProgressBar)findViewById(FyzbMainActivity.freContext.getResourceId("id.progress"));
			myhandler = new Handler() {
		        public void handleMessage(Message msg) {
		        	if (msg.what == 0x1234) {
		        		LogOut.log("HotActivity", "handleMessage");
		        		// Copies the shared data first, because initProuctsList parses chData, not
		        		// zbData.
		        		chData=FyzbMainActivity.zbData;
		        		progress.setVisibility(View.GONE);
		        		init();
		        	}
		        }
		    };
		    
		    // Polls every 3000 ms, starting at once, until zbData is filled. Then it posts 0x1234
		    // and cancels the timer.
		    timer = new Timer();
		    timer.schedule(new TimerTask() {
				@Override
				public void run() {
					LogOut.log("HotActivity", "Timer run");
					if(FyzbMainActivity.zbData != ""){
						Message msg = new Message();
						msg.what = 0x1234;
						myhandler.sendMessage(msg);
						timer.cancel();
					}
				}
		    }, 0, 3000);
		}
	}
	
	public void notifyChange(){
		LogOut.log("HotActivity", "notifyChange");
		adapter.notifyDataSetChanged();
	}
	
	private void init(){
		LogOut.log("HotActivity", "init");
		// Order matters: the adapter must exist before initListView attaches it, and
		// initProuctsList must set totalPage before the footer check and nextPage.
		initParam();
		initAdapter();
		initListView();
		initProuctsList();
		// With zero or one page there is nothing more to load, so the footer goes before the first
		// page shows; e.g. 12 products give totalPage 1.
		if (!footFlag && totalPage <= 1){
			listView.removeFooterView(footViewLayout);
			footFlag = true;
		}
		nextPage();
	}

	public void initParam(){
	}

	public void initAdapter(){
		LogOut.log("HotActivity", "initAdapter");
		adapter = new MySimpleAdapter(this);
		HandlerUpdateUI.setAdapter(adapter);
	}

	private void initProuctsList(){
		LogOut.log("HotActivity", "initProuctsList");
		if(productsList==null){
			productsList = new ArrayList<Product>();
			// 遍历产品赋值
			JSONArray jsonArray = null;
	        try
	        {
				jsonArray = new JSONArray(chData);
	        }
	        catch (JSONException e)
	        {
	        	LogOut.log("HotActivity", e.getMessage());
	        }
	        // A parse failure leaves jsonArray null, which ends the loop at once and leaves the
	        // list empty.
	        for(int i=0;jsonArray!=null && i<jsonArray.length();++i){
	        	JSONObject json=null;
	        	Product product = new Product();
	        	try {
					json = jsonArray.getJSONObject(i);
					product.setProductID(json.getString("_id"));
					String tmpString=json.getString("imageUrl");
					String old="snapshot.jpg";
					String now="snapshot-wide.jpg";
					// Asks for the wide snapshot, e.g. ".../snapshot.jpg" becomes
					// ".../snapshot-wide.jpg"; other URLs are kept as they are.
					tmpString=tmpString.replace(old,now);
					product.setProductImgPath(tmpString);
		        	product.setProductName(json.getString("cname"));
		        	product.setCid(json.getString("_id"));
		        	product.setProg(json.getString("program"));
		        }
		        catch (JSONException e)
		        {
		        	LogOut.log("HotActivity", e.getMessage());
		        }
		        // A missing field is logged and skips the setters after it, but the product still
		        // gets its online value and is added.
		        product.setOnline(json.optString("online"));
	        	productsList.add(product);
	        }
		}

		pageNum = 1;
		int size = productsList.size();
		// totalPage is size / PAGESIZE rounded up: 25 products give 2 plus 1 for the remainder, so
		// 3 pages; 24 give 2; none give 0.
		if (size % PAGESIZE == 0)
		{
			totalPage = size / PAGESIZE;
		}
		else
		{
			totalPage = size / PAGESIZE + 1;
		}
		LogOut.log("HotActivity", "initProuctsList over");

	}

	public void initListView(){
		LogOut.log("HotActivity", "initListView");
		listView = (ListView)findViewById(FyzbMainActivity.freContext.getResourceId("id.searchList"));
		// A fully transparent selector hides the default highlight on tapped rows.
		listView.setSelector(new ColorDrawable(0));
		footViewLayout = UIFactory.createFootView(this);
		// The footer is added before setAdapter, which older ListView versions require for a
		// footer to appear.
		listView.addFooterView(footViewLayout);
		footFlag = false;
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt)
			{
				// Loads more only when the footer is the last visible row and scrolling has
				// stopped; e.g. with 12 rows loaded and rows 5 to 12 visible, lastItem is 12,
				// equal to getCount().
				if (lastItem == adapter.getCount() && paramInt == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					nextPage();
				}
			}

			@Override
			public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				lastItem = firstVisibleItem + visibleItemCount - 1;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				// The footer position has no data item, so tapping it gives null and is ignored.
				Product pt = (Product)listView.getItemAtPosition(arg2);
				if (pt == null)
				{
					return;
				}
				HistoryPreference.getInstance(HotActivity.this).saveProgram(pt);
				LogOut.log("HotActivity", "dispatchStatusEventAsync:"+new Date().getTime());
				// Sends the pick as "cid|name" under the event code "msg1", then closes this
				// activity.
				EventController.dispatchAneEvent(FyzbMainActivity.freContext, "msg1", pt.getCid() + "|" + pt.getProductName());
				finish();
			}
		});
	}


	private void nextPage(){ 
		LogOut.log("HotActivity", "nextPage:footFlag:"+footFlag+" pageNum:"+pageNum+" totalPage:"+totalPage);
		List<Product> list = new ArrayList<Product>();
		// The footer is removed just before the last page is appended, so later scrolling cannot
		// trigger another load.
		if (!footFlag && (pageNum == totalPage))
		{
			listView.removeFooterView(footViewLayout);
			footFlag = true;
		}
		// Once pageNum passes totalPage calls add nothing; with totalPage 0 even the first call
		// adds nothing.
		if (pageNum <= totalPage)
		{
			if (pageNum == totalPage)
			{
				// The last page takes whatever remains, e.g. page 3 of 25 products is subList(24,
				// 25), a view backed by productsList.
				list = productsList.subList((pageNum - 1) * PAGESIZE, productsList.size());
			}
			else
			{
				list = productsList.subList((pageNum - 1) * PAGESIZE, (pageNum) * PAGESIZE);
			}
			adapter.addItemList(list);

			adapter.notifyDataSetChanged();
			pageNum++;
			LogOut.log("TaskIndex", "Hot execute:" + list.size());
		}
			 
	}

	@Override
	protected void onStart()
	{
		LogOut.log("HotActivity", "onStart");
		super.onStart();
		
		
	}

	@Override
	protected void onResume()
	{
		LogOut.log("HotActivity", "onResume");
		super.onResume();
		
	}
	@Override
	protected void onStop()
	{
		LogOut.log("HotActivity", "onStop");
		super.onStop();
		try
		{
			// Any exception from stopService is swallowed so onStop still completes.
			stopService(serviceIntent);
		}
		catch (Exception e)
		{
		}
	}
	
	@Override  
	protected void onPause(){  
	    LogOut.log("HotActivity", "onPause");
	     super.onPause();  
	}  

	@Override
	protected void onDestroy() {
		// timer is null when onCreate skipped setup; cancelling here stops the polling if the
		// activity goes away before the data arrives.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
