/*
 * Shows the saved favourite channels as a paged list and lets the user open or delete one. The
 * favourites come from the private file favInfo, a string like "favorite|12,A|34,B". When that
 * string has entries, onCreate polls every three seconds until the shared channel data in
 * FyzbMainActivity is filled, then has the main thread build the list. init wires the adapter,
 * list view and footer, turns each entry into a Product filled in from the channel JSON, and shows
 * the first 12; scrolling onto the footer loads the next 12. A click opens the channel through
 * EventController and closes the screen, while onItemSelected removes delCid from the file, the
 * list and the AIR side.
 */
package com.app.anenativeapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.impl.ChoiceObserver;
import com.list.cls.FavoriteAdapter;
import com.list.cls.HandlerUpdateUI3;
import com.list.cls.HistoryPreference;
import com.list.cls.Product;
import com.list.cls.UIFactory;
import com.log.LogOut;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteActivity extends Activity implements ChoiceObserver{
	/**
	 * Id and name of the favourite to delete; onItemSelected reads them, so they must be set
	 * before the observer fires.
	 */
	public static String delCid = "";
	public static String delCname = "";
	/**
	 * 一页展示12个
	 */
	private static final int PAGESIZE = 12;
	ProgressBar progress;
	/**
	 * Static so other code can reach the current adapter; initAdapter replaces it each time the
	 * list is built and also hands it to HandlerUpdateUI3.
	 */
	public static FavoriteAdapter adapter = null;
	ImageView noFavorite,noFavorite2;
	/**
	 * Raw favInfo contents; initProuctsList later overwrites it with the same text minus its first
	 * character.
	 */
	String favorite = "";
	/**
	 * Parsed from FyzbMainActivity.zbData in initProuctsList and searched by _id in findChannel;
	 * it stays null if parsing fails, which leaves every product without image, program or online
	 * state.
	 */
	JSONArray zbjson = null;
	JSONArray chjson = null;

	/**
	 * 列表
	 */
	private ListView listView = null;
	/**
	 * 最后一个条目
	 */
	private int lastItem = 0;
	/**
	 * 总页数
	 */
	private int totalPage = 0;
	/**
	 * 当前页码
	 */
	private int pageNum = 0;
	/**
	 * 底部加载条标志，true：已加载完，false反之。
	 */
	private boolean footFlag = false;
	/**
	 * 底部加载条
	 */
	private LinearLayout footViewLayout = null;
	
	/**
	 * All favourites in file order; nextPage hands the adapter slices of it, 12 at a time.
	 */
	private List<Product> productsList = null;
	
	private Intent serviceIntent = null;
	
	private Timer timer = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogOut.log("FavoriteActivity","onCreate");
		this.setContentView(FyzbMainActivity.freContext.getResourceId("layout.layout_favorite"));
		progress = (ProgressBar) findViewById(FyzbMainActivity.freContext.getResourceId("id.favProgress"));
		noFavorite = (ImageView) findViewById(FyzbMainActivity.freContext.getResourceId("id.noFavorite"));
		noFavorite2 = (ImageView) findViewById(FyzbMainActivity.freContext.getResourceId("id.noFavorite2"));
		noFavorite.setVisibility(View.GONE);
		noFavorite2.setVisibility(View.GONE);
		
		// A missing or unreadable file yields "", which the check below treats as empty.
		favorite = getFavInfo();
		// A file holding exactly "favorite", or nothing, has no entries, so the empty-state images
		// are shown and no list is built.
		if (favorite.length() == 0 || favorite.equals("favorite")) {
			LogOut.log("FavoriteActivity","empty");
			progress.setVisibility(View.GONE);
			noFavorite.setVisibility(View.VISIBLE);
			noFavorite2.setVisibility(View.VISIBLE);
		}else {
			LogOut.log("FavoriteActivity","!empty");
			// Runs on the main thread, so the timer's signal can safely touch views; 0x1234 is
			// only a code shared with the timer task.
			Handler myhandler = new Handler(){ 
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0x1234) {
						progress.setVisibility(View.GONE);
						init();
					}
				}
			};
			// 等待频道数据加载完成后再初始化列表
			timer = new Timer();
			// Checks at once and then every 3000 ms until both shared JSON strings are non-empty,
			// then signals the handler and cancels itself, so init runs only once.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					LogOut.log("FavoriteActivity","Timer run");
					if (FyzbMainActivity.zbData != "" && FyzbMainActivity.allChData != "") {
						Message msg = new Message();
						msg.what = 0x1234;
						myhandler.sendMessage(msg);
						timer.cancel();
					}
				}
			}, 0, 3000);
		}
		
	}
	
	/**
	 * Starts from a Product holding just the id and name, then copies image, program and online
	 * state from the first zbjson entry whose _id equals cid. With no match, or with zbjson null,
	 * the bare product is returned; an unreadable entry is logged and skipped.
	 */
	private Product findChannel(String cid,String cname) {
		Product product = new Product();
		product.setCid(cid);
		product.setProductID(cid);
		product.setProductName(cname);
		for (int i = 0; zbjson != null && i < zbjson.length(); i++) {
			try {
				JSONObject json = zbjson.getJSONObject(i);
				if (cid.equals(json.getString("_id"))) {
					product.setProductImgPath(json.getString("imageUrl"));
					product.setProg(json.getString("program"));
					product.setOnline(json.optString("online"));
					return product;
				}
			} catch (JSONException e) {
				LogOut.log("FavoriteActivity",e.getMessage());
			}
		}
		return product;
	}
	/**
	 * Reads favInfo with a single read call into a 100 KB buffer. A missing file, or an empty one
	 * where read returns -1 and the String constructor throws, ends in the catch and leaves the
	 * result "".
	 */
	private String getFavInfo() {
		String res = "";
		FileInputStream in = null;
		byte[] by = new byte[1024*100];
		try {
			in = openFileInput("favInfo");
			int len = in.read(by);
			LogOut.log("FavoriteActivity","read"+new String(by, 0, len)+":"+len);
			res = new String(by, 0, len);
		} catch (Exception e) {
			LogOut.log("FavoriteActivity",e.getMessage());
		}finally{
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					LogOut.log("FavoriteActivity",e.getMessage());
				}
			}
		}
		return res;
	}
	/**
	 * Order matters: the adapter must exist before initListView attaches it, and totalPage must be
	 * known before the footer check. With one page or none the footer is dropped at once, and
	 * nextPage then shows page 1.
	 */
	private void init(){
		initParam();
		initAdapter();
		initListView();
		initProuctsList();
		if (!footFlag && totalPage <=1) {
			listView.removeFooterView(footViewLayout);
			footFlag = true;
		}
		nextPage();
	}
	
	public void initParam() {

	}

	/**
	 * 初始化适配器
	 */
	public void initAdapter() {
		LogOut.log("FavoriteActivity","initAdapter");
		adapter = new FavoriteAdapter(this);
		adapter.setObserver(this);
		HandlerUpdateUI3.setAdapter(adapter);
	}

	private void initProuctsList() {
		LogOut.log("FavoriteActivity","initProuctsList");
		productsList = new ArrayList<Product>();
		try {
			zbjson = new JSONArray(FyzbMainActivity.zbData);
		} catch (JSONException e) {
			LogOut.log("FavoriteActivity",e.getMessage());
		}
		try {
			chjson = new JSONArray(FyzbMainActivity.allChData);
		} catch (JSONException e) {
			LogOut.log("FavoriteActivity",e.getMessage());
		}
		// Drops the first character and splits on '|'; f[0] is the header, so the loop starts at
		// 1. For "favorite|12,A|34,B" this gives the entries "12,A" and "34,B".
		favorite = favorite.substring(1);
		String[] f = favorite.split("\\|");
		for (int i = 1; i < f.length; i++) {
			// A limit of 2 keeps any commas inside the name; entries without a comma are skipped.
			String[] tmp = f[i].split(",", 2);
			if (tmp.length < 2) {
				continue;
			}
			String cid = tmp[0];
			String cname = tmp[1];
			LogOut.log("FavoriteActivity","fav3:"+cid+" "+cname);
			productsList.add(findChannel(cid, cname));
		}
		// totalPage is the ceiling of size/12: 25 items give 2 full pages plus 1, so 3; 24 give 2;
		// none give 0, and then nextPage adds nothing.
		pageNum = 1;
		int size = productsList.size();
		if (size % PAGESIZE == 0) {
			totalPage = size / PAGESIZE;
		} else {
			totalPage = size / PAGESIZE + 1;
		}
	}

	/**
	 * 初始化列表
	 */
	public void initListView() {
		LogOut.log("FavoriteActivity","initListView");
		listView = (ListView) findViewById(FyzbMainActivity.freContext.getResourceId("id.favoriteList"));
		// A transparent selector, so tapped rows draw no highlight.
		listView.setSelector(new ColorDrawable(0));
		footViewLayout = UIFactory.createFootView(this);
		// The footer sits after the adapter's rows, at position adapter.getCount(), which is the
		// position the scroll listener checks for.
		listView.addFooterView(footViewLayout);
		footFlag = false;

		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView paramAbsListView,int paramInt) {
				LogOut.log("FavoriteActivity","onScrollStateChanged:" + adapter.getCount());
				// Loads the next page only once scrolling has stopped with the footer as the last
				// visible row.
				if (lastItem == adapter.getCount() && paramInt == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					nextPage();
				}
			}

			@Override
			public void onScroll(AbsListView v, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// Position of the last visible row, footer included.
				lastItem = firstVisibleItem + visibleItemCount - 1;
				LogOut.log("FavoriteActivity","onScroll:" + lastItem + ":"+ firstVisibleItem + ":" + visibleItemCount);
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The footer row carries no Product, so tapping it returns here.
				Product pt= (Product) listView.getItemAtPosition(arg2);
				if (pt == null) {
					return;
				}
				// Records the channel in history, then sends "cid|name" as msg1 through
				// EventController, which also updates GlobalConfig and EventManager, and then
				// closes this screen.
				HistoryPreference.getInstance(FavoriteActivity.this).saveProgram(pt);
				EventController.dispatchAneEvent(FyzbMainActivity.freContext, "msg1", pt.getCid() + "|" + pt.getProductName());
				finish();
			}
		
		});
	}

	/**
	 * 加载下一页
	 */
	private void nextPage() {
		List<Product> list = null;
		// The footer is removed just before the last page is added, so it cannot trigger a further
		// load.
		if (!footFlag && pageNum == totalPage) {
			listView.removeFooterView(footViewLayout);
			footFlag = true;
		}
		// Once pageNum passes totalPage, calls do nothing. With 25 items, page 1 takes subList(0,
		// 12) and the last page, page 3, takes subList(24, 25).
		if (pageNum <= totalPage) {
			
			// 处理最后一页
			if (pageNum == totalPage) {
				list = productsList.subList((pageNum - 1) * PAGESIZE,
						productsList.size());
			} else {
				list = productsList.subList((pageNum - 1) * PAGESIZE, pageNum
						* PAGESIZE);
			}
			adapter.addItemList(list);
			adapter.notifyDataSetChanged();
			// Advances to the next page and keeps the list scrolled to the row that was last
			// visible.
			pageNum++;
			LogOut.log("TaskIndex","Favoriate execute:"+list.size());
			listView.setSelection(lastItem);
		}
	}
	@Override
	protected void onStart() {
		LogOut.log("FavoriteActivity","onStart");
		super.onStart();
	}
	@Override
	protected void onResume() {
		LogOut.log("FavoriteActivity","onResume");
		super.onResume();
	}
	@Override
	protected void onStop() {
		LogOut.log("FavoriteActivity","onStop");
		super.onStop();
		try {
			stopService(serviceIntent);
		} catch (Exception e) {
			
		}
		
	}
	@Override
	protected void onPause() {
		LogOut.log("FavoriteActivity","onPause");
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		// Stops the polling timer if the screen closes before the channel data arrives.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Deletion callback from ChoiceObserver. It rewrites favInfo without the entry for delCid and
	 * tells the AIR side with "delFavorite|id|name". It then either reloads the adapter with the
	 * remaining products or, when only the "favorite" header is left, shows the empty-state
	 * images.
	 */
	@Override
	public void onItemSelected() {
		LogOut.log("FavoriteActivity","onItemSelected"+delCid+" "+delCname);
		String favInfo = getFavInfo();
		// This cuts from "|delCid," up to the next '|'. For "favorite|12,A|34,B", deleting 12 gives
		// "favorite|34,B" and deleting 34 gives "favorite|12,A".
		String target = "|"+delCid+",";
		String target2 = "|";
		LogOut.log("FavoriteActivity","getFavInfo:"+favInfo+":target:"+target);
		int idx1 = favInfo.indexOf(target);
		String sub2 = "";
		LogOut.log("FavoriteActivity","indexOf1:"+idx1);
		if (idx1 != -1) {
			// Searching from idx1+1 skips the '|' that starts the matched entry; if there is no
			// later '|', the entry was the last one.
			int idx2 = favInfo.indexOf(target2, idx1+1);
			LogOut.log("FavoriteActivity","indexOf2:"+idx2);
			if (idx2 == -1) {
				sub2 = "";
			}else {
				sub2 = favInfo.substring(idx2);
			}
		}
		String sub1 = favInfo.substring(0,idx1);
		String newFavInfo = sub1.concat(sub2);

		LogOut.log("FavoriteActivity","newFavInfo:"+newFavInfo+":"+newFavInfo.length());
		
		writeFavInfo(newFavInfo);
		LogOut.log("FavoriteActivity","dispatchStatusEventAsync");
		FyzbMainActivity.freContext.dispatchStatusEventAsync("msg1", "delFavorite|"+delCid+"|"+delCname);
		LogOut.log("FavoriteActivity","notifyDataSetChanged");
		
		// All remaining products are loaded at once and pageNum is set past totalPage, so later
		// scrolling adds no duplicate pages; the footer is removed as well.
		if (!newFavInfo.equals("favorite")) {
			LogOut.log("FavoriteActivity","!equals");
			List<Product> lst = new ArrayList<Product>();
			for (int i = 0; i < productsList.size(); i++) {
				if (!productsList.get(i).getCid().equals(delCid)) {
					lst.add(productsList.get(i));
				}
			}
			productsList.clear();
			productsList = lst;
			
			adapter.clearList();
			adapter.addItemList(productsList);
			adapter.notifyDataSetChanged();
			pageNum = totalPage + 1;
			if (!footFlag) {
				listView.removeFooterView(footViewLayout);
				footFlag = true;
			}
		}else {
			LogOut.log("FavoriteActivity","equals");
			adapter.clearList();
			adapter.notifyDataSetChanged();
			noFavorite.setVisibility(View.VISIBLE);
			noFavorite2.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * MODE_PRIVATE replaces the whole file, so fav must be the complete new contents; a failed
	 * open or write is only logged.
	 */
	public void writeFavInfo(String fav) {
		FileOutputStream fout = null;
		try {
			fout = openFileOutput("favInfo", Activity.MODE_PRIVATE);
			fout.write(fav.getBytes());
			LogOut.log("FavoriteActivity","write");
		} catch (Exception e) {
			LogOut.log("FavoriteActivity","FileOutputStream created Exception");
		}finally{
			if (fout != null) {
				try {
					fout.close();
				} catch (IOException e) {
				}
			}
		}
	}

}
