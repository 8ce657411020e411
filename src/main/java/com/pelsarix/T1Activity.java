/*
 * Shows a paged, endless-scrolling list of channels once the host activity has loaded channel JSON
 * into FyzbMainActivity2.zbData. A timer polls for that data, and a main-thread Handler then runs
 * init, which parses the data into products and shows the first page of 12. Scrolling to the
 * footer row loads the next page and hands it to the image download controller, and tapping a
 * channel sends its id and name to the host as an event before closing. An image download service
 * is started on each resume and stopped on stop.
 */
package com.pelsarix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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

import com.app.anenativeapp.FyzbMainActivity2;
import com.list.cls.DataStation;
import com.list.cls.DownLoadImgTaskController;
import com.list.cls.HandlerUpdateUI;
import com.list.cls.MySimpleAdapter;
import com.list.cls.OtherDownloadImageService;
import com.list.cls.Product;
import com.list.cls.UIFactory;
import com.log.LogOut;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class T1Activity extends Activity {
	/**
	 * Static reference to the current instance, set in onCreate for code outside the activity.
	 */
	public static Context context = null;
	public static String appFilesDir = "";
	ProgressBar progress;
	/**
	 * Products per page used by initProuctsList and nextPage.
	 */
	private static final int PAGESIZE = 12;
	private ListView listView = null;
	private MySimpleAdapter adapter = null;
	/**
	 * Adapter index of the last visible row, including the footer, updated by onScroll.
	 */
	private int lastItem = 0;
	private int totalPage = 0;
	private int pageNum = 0;
	/**
	 * True once the footer row has been removed, so it is removed at most once.
	 */
	private boolean footFlag = false;
	private LinearLayout footViewLayout = null;
	private DataStation dataStation = null;
	private List<Product> productsList = null;
	private DownLoadImgTaskController taskController = null;
	final String url = "http://channel.example/service/getChannelOnline.do?s=0&n=500&plantform=android";
	private String chData = "";
	private Intent serviceIntent = null;
	private Timer timer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		appFilesDir = this.getFilesDir().getAbsolutePath();
		this.setContentView(FyzbMainActivity2.freContext.getResourceId("layout.main_activity"));
		progress = (ProgressBar) findViewById(FyzbMainActivity2.freContext
				.getResourceId("id.progress"));
		// Created on the main thread, so init and its view work run there even though the timer
		// fires on a background thread.
		final Handler myhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0x1234) {
					LogOut.log("HotActivity","handleMessage");
					chData = FyzbMainActivity2.zbData;
					progress.setVisibility(View.GONE);
					init();
				}
			}
		};
		// 每3秒检查一次数据是否已加载
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				LogOut.log("T1Activity","Timer run");
				// After posting one message the task cancels itself, so init runs once.
				if (FyzbMainActivity2.zbData != "") {
					Message msg = new Message();
					msg.what = 0x1234;
					myhandler.sendMessage(msg);
					this.cancel();
				}
			}
		};
		// Starts with no delay and repeats every 3000 ms until the data arrives or onDestroy
		// cancels the timer.
		timer.schedule(timerTask, 0, 3000);

	}
	
	public void notifyChange(){
		LogOut.log("T1Activity","notifyChange");
		adapter.notifyDataSetChanged();
	}
	/**
	 * initListView must come before the footer check below because it adds the footer, and
	 * initProuctsList must come before it because it sets totalPage.
	 */
	private void init() {
		LogOut.log("T1Activity","init");
		taskController = DownLoadImgTaskController.getController();
		initParam();
		initAdapter();
		initListView();
		initProuctsList();
		if (!footFlag) {
			if (totalPage <= 1) {
				listView.removeFooterView(footViewLayout);
				footFlag = true;
			}
		}
		// 加载第一页
		nextPage();
	}

	public void initParam() {
		LogOut.log("T1Activity","initParam");
		dataStation = DataStation.getDataStation();
		
		LogOut.log("T1Activity","getDataStation");
		Bitmap bp = BitmapFactory.decodeResource(getResources(),
				FyzbMainActivity2.freContext
				.getResourceId("drawable.default_bg"));
		if (bp == null) {
			LogOut.log("T1Activity","bp null");
		} else {
			LogOut.log("T1Activity","bp not null");
		}
		dataStation.setDefaultBitmap(BitmapFactory.decodeResource(
				getResources(), FyzbMainActivity2.freContext
						.getResourceId("drawable.default_bg")));
	}

	public void initAdapter() {
		LogOut.log("T1Activity","initAdapter");
		adapter = new MySimpleAdapter(T1Activity.this,
				dataStation.getDefaultBitmap());
		HandlerUpdateUI.setAdapter(adapter);
	}

	private void initProuctsList() {
		LogOut.log("T1Activity","initProuctsList");
		productsList = new ArrayList<Product>();
	    JSONArray jsonArray = null;
		try {
			// On a parse failure jsonArray stays null, the loop is skipped and the list ends up
			// empty with totalPage 0.
			jsonArray = new JSONArray(chData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
			JSONObject json = null;
			Product product = new Product();
			try {
				json = jsonArray.getJSONObject(i);
				product.setProductID(json.getString("_id"));
				product.setProductImgPath(json.getString("imageUrl"));
				product.setProductName(json.getString("cname"));
				product.setCid(json.getString("_id"));
				product.setProg(json.getString("uploadUser"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			product.setOnline(json.optString("online"));
			productsList.add(product);
		}
		pageNum = 1;
		int size = productsList.size();
		// Rounds up: 25 products give 25 / 12 + 1 = 3 pages, 24 give 2, and 0 give 0.
		if (size % PAGESIZE == 0) {
			totalPage = size / PAGESIZE;
		} else {
			totalPage = size / PAGESIZE + 1;
		}
		LogOut.log("HotActivity","initProuctsList over");
	}

	public void initListView() {
		LogOut.log("T1Activity","initListView");
		listView = (ListView) findViewById(FyzbMainActivity2.freContext.getResourceId("id.searchList"));
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		footViewLayout = UIFactory.createFootView(T1Activity.this);
		// The footer is added before setAdapter, the order that ListView versions before API 19
		// require for footers.
		listView.addFooterView(footViewLayout);
		footFlag = false;
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The footer sits at index adapter.getCount(); with 12 items, first visible 5 and
				// 8 visible, lastItem = 12 equals the count, so an idle scroll loads the next
				// page.
				if (lastItem == adapter.getCount()
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					nextPage();
				}

			}

			@Override
			public void onScroll(AbsListView v, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount - 1;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The footer row carries no data item, so tapping it yields null and is ignored.
				Product pt = (Product) listView.getItemAtPosition(position);
				if (pt == null) {
					return;
				}
				// Sends the channel as "cid|name" to the host under the "msg1" event.
				FyzbMainActivity2.freContext.dispatchStatusEventAsync("msg1",pt.getCid()+"|"+pt.getProductName());
				T1Activity.this.finish();
			}
		});
	}

	/**
	 * Appends page pageNum to the adapter and advances pageNum; once pageNum exceeds totalPage it
	 * does nothing, so with 0 pages nothing is ever added.
	 */
	private void nextPage() {
		LogOut.log("T1Activity","nextPage");
		List<Product> list = new ArrayList<Product>();
		if (!footFlag) {
			// The footer goes away as the last page is loaded, which ends further scroll-triggered
			// loads.
			if (pageNum == totalPage) {
				listView.removeFooterView(footViewLayout);
				footFlag = true;
			}
		}
		if (pageNum <= totalPage) {
			if (pageNum == totalPage) {
				// For 25 products the pages span indices 0–12, 12–24 and 24–25, and the last page
				// takes only the remainder.
				list = productsList.subList((pageNum - 1) * PAGESIZE,
						productsList.size());
			} else {
				list = productsList.subList((pageNum - 1) * PAGESIZE, pageNum
						* PAGESIZE);
			}
			adapter.addItemList(list);
			adapter.notifyDataSetChanged();
			pageNum++;
			// The sublist is a view into productsList, and the download controller is given only
			// this page's products.
			taskController.setList(list);
			taskController.execute();
			// Keeps the list positioned at the previous last row after new items are appended.
			listView.setSelection(lastItem);
		}
	}

	private void StartService() {
		// Registers the adapter again for UI updates, then starts the download service with "mag"
		// set to 2 on each resume; onStop stops it.
		HandlerUpdateUI.setAdapter(adapter);
		LogOut.log("T1Activity","StartService");
		serviceIntent = new Intent(T1Activity.this,
				OtherDownloadImageService.class);
		serviceIntent.putExtra("mag", 2);
		startService(serviceIntent);

	}

	@Override
	protected void onStart() {
		LogOut.log("T1Activity","onStart");
		super.onStart();
	}

	@Override
	protected void onResume() {
		LogOut.log("T1Activity","onResume");
		StartService();
		super.onResume();
	}

	@Override
	protected void onStop() {
		LogOut.log("T1Activity","onStop");
		super.onStop();
		stopService(serviceIntent);

	}

	private void cancelAllTasks() {
		if (taskController != null) {
			taskController.clearTasks();
		}

	}

	@Override
	public void onDestroy() {

		LogOut.log("T1Activity","onDestroy");
		super.onDestroy();
		// Stops polling if the data never arrived, then drops pending image download tasks.
		if (timer != null) {
			timer.cancel();
		}
		cancelAllTasks();

	}

	@Override
	protected void onPause() {
		LogOut.log("T1Activity","onPause");
		super.onPause();
	}

}
