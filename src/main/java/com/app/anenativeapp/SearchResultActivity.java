/*
 * Searches channels for the "query" extra, shows the hits in a paged list and returns the chosen
 * channel to the caller. A worker thread fetches the search URL until the reply is a JSON object.
 * It passes the "results" text back through a Handler made on the main thread; a "total" of 0
 * shows a no-result message instead. init then builds a MySimpleAdapter registered with
 * HandlerUpdateUI2, the list view and the products, and appends pages of 12 as the user scrolls to
 * the footer. A pick sets result 0 with a "cid" extra, while back and the up button set result 1.
 * display, getListData and getBitmap form a separate SimpleAdapter path that fills rows from JSON
 * with downloaded bitmaps.
 */
package com.app.anenativeapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.base.HttpUtil;
import com.base.JSONUtil;
import com.list.cls.HandlerUpdateUI2;
import com.list.cls.HistoryPreference;
import com.list.cls.MySimpleAdapter;
import com.list.cls.Product;
import com.list.cls.UIFactory;
import com.log.LogOut;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends Activity
{
	/**
	 * Rows for display, each map holding a Bitmap under "imageUrl" and text under "cname", as
	 * getListData builds them.
	 */
	public List<HashMap<String, Object>> listData = null;
	ListView mListView;
	TextView noResult;

	private ListView listView = null;
	/**
	 * Unlike in HotActivity, the adapter and productsList belong to the instance, so each search
	 * starts from an empty list.
	 */
	private MySimpleAdapter adapter = null;
	// 一页显示的
	private static final int PAGESIZE = 12;
	private int lastItem = 0;
	private int totalPage = 0;
	private int pageNum = 0;
	private boolean footFlag = false;
	private LinearLayout footViewLayout = null;
	private List<Product> productsList = null;
	
	String resPath = "";
	String chData = "";
	String query;
	Thread t;
	Boolean threadOver;
	Boolean tag = false;
	Boolean quit = false;
	/**
	 * Raw response written by the worker thread; the handler checks it before running init.
	 */
	String downloadData = "";
	Timer tm;
	TimerTask tmTask;
	
	ProgressBar srprogress;
	private Intent serviceIntent = null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(FyzbMainActivity.freContext.getResourceId("layout.layout_searchresult"));
		srprogress=(ProgressBar)findViewById(FyzbMainActivity.freContext.getResourceId("id.progress"));
		noResult=(TextView)findViewById(FyzbMainActivity.freContext.getResourceId("id.noResult"));
		if (Build.VERSION.SDK_INT >= 11)
		{
			ActionBar actionBar = getActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setBackgroundDrawable(getResources().getDrawable(FyzbMainActivity.freContext.getResourceId("drawable.titlebar_bg")));
		}

		Intent intent = getIntent();
		// The launching intent must carry a "query" extra.
		query = (String)intent.getExtras().getSerializable("query");
		setTitle("\"" + query + "\"的搜索结果");
		// encodeURL escapes the query but keeps any slashes, e.g. "a b" becomes "a+b".
		resPath = "http://search.streamapp.example/search?q=" + encodeURL(query, "utf-8");
		// Made on the main thread, so init and the view changes run on the UI thread even though
		// the worker thread sends the messages.
		Handler myhandler = new Handler() {
	        public void handleMessage(Message msg) {
	        	if (msg.what == 0x1234) {
	           		if(downloadData!=null){
	          			srprogress.setVisibility(View.GONE);
	          			init();
	           		}
	            }else if (msg.what == 0x1235){
	            	srprogress.setVisibility(View.GONE);
	         		noResult.setText("抱歉，没有找到相关频道");
	            }
	        }
	    };
	    
	    t = new Thread() {
			public void run() {
				// get request the web server
				threadOver=false;
				long wTime=3000;
				String data = HttpUtil.getRequest(resPath);
				// Retries until the response is a valid JSON object or the thread is interrupted,
				// doubling the wait each time (3 s, 6 s, 12 s and so on) with no upper limit.
				while(!JSONUtil.isValidJSONObject(data)){ 
					try {
						Thread.sleep(wTime);
					} catch (InterruptedException e) {
						LogOut.log("SearchResultActivity", e.getMessage());
						return;
					}
					wTime=wTime*2;
					data = HttpUtil.getRequest(resPath);
				}
				downloadData=data;
				if(data!=null){
					try {
						JSONObject tmp=new JSONObject(data);
						// A total of 0 ends the thread after posting 0x1235, without setting
						// chData or threadOver.
						int tmpInt=tmp.getInt("total");
						if(tmpInt==0){
							Message msg = new Message();
		            		msg.what = 0x1235;
							myhandler.sendMessage(msg);
							return ;
						}else{
							// Keeps only the results text and strips the red highlight markup
							// around matched words, so channel names come out plain.
							data=tmp.getString("results");
	    					data=data.replace("<font color='red'>", "");
	    					data=data.replace("<\\/font>", "");
	    					LogOut.log("SearchResultActivity", data);
						}
					} catch (JSONException e) {
						LogOut.log("SearchResultActivity", e.getMessage());
					}
				}
				// chData is written before the message is sent, so init reads the new value.
				chData=data;
				Message msg = new Message();
	    		msg.what = 0x1234;
	    		if(data!="")
	    			myhandler.sendMessage(msg);
	    		threadOver=true;
			};
		};
		
	    t.start();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			// Result 1 tells the caller no channel was picked; the back key sets the same code.
			setResult(1);

			this.finish();
		}

		return super.onOptionsItemSelected(item);
	}

	public void display()
	{
		// Binds each row's "imageUrl" value to the image view and its "cname" value to the channel
		// text view.
		SimpleAdapter adapter = new SimpleAdapter(this, listData, FyzbMainActivity.freContext.getResourceId("layout.layout_searchresult_item"), new String[] { "imageUrl",
				"cname" }, new int[] { FyzbMainActivity.freContext.getResourceId("id.image"), FyzbMainActivity.freContext.getResourceId("id.channel") });
		adapter.setViewBinder(new SimpleAdapter.ViewBinder()
		{
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation)
			{
				// Bitmap values go straight into the ImageView; returning false for anything else
				// lets SimpleAdapter bind it the default way.
				if ((view instanceof ImageView) & (data instanceof Bitmap))
				{
					ImageView iv = (ImageView)view;

					iv.setImageBitmap((Bitmap)data);

					return true;

				}
				return false;
			}
		});
		mListView.setAdapter(adapter);

	}

	// 根据json数据，获取频道名字，频道id，频道图片
		public List<HashMap<String, Object>> getListData(String data, int maxCount)
		{
			// Reads at most maxCount entries. A JSON error stops the loop and returns the entries read
			// so far. Each image is downloaded on the calling thread.
			List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			try
			{
				JSONArray jsonArray = new JSONArray(data);
				for (int i = 0; i < jsonArray.length() && i < maxCount; i++)
				{
					JSONObject json = jsonArray.getJSONObject(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
						// "imageUrl" holds the downloaded Bitmap, not the URL, which is what
						// display's binder expects; "cid" is read from "id".
						map.put("imageUrl", getBitmap(json.getString("imageUrl")));
						map.put("cname", json.getString("cname"));
						map.put("cid", json.getString("id"));
						list.add(map);	
					}							
			}
			catch (JSONException e)
			{
				LogOut.log("SearchResultActivity", e.getMessage());
			}

			return list;
		}
		
		public Bitmap getBitmap(String imgurl)
		{
			LogOut.log("SearchResultActivity", imgurl);
			InputStream is = null;
			try
			{
				URL url = new URL(imgurl);
				is = url.openStream();
			}
			catch (Exception e)
			{
				LogOut.log("SearchResultActivity", e.getMessage());
			}
			// If opening the URL fails, the exception is only logged and the stream stays null;
			// the returned bitmap can be null, which is logged too.
			Bitmap mBitmap = BitmapFactory.decodeStream(is);		
			if(mBitmap==null)
				LogOut.log("SearchResultActivity","mBitmap null");
			return mBitmap;
		}
		
		public String encodeURL(String str, String encoding) {
	        StringBuilder sb;
			try
			{
				// Encodes each segment between slashes on its own and copies the slashes, e.g. "a
				// b/c" becomes "a+b/c", and "abc/" stays "abc/" because nothing follows the last
				// slash.
				sb = new StringBuilder(str.length()*2);
				int from = 0;
		        for(int i = 0; i < str.length(); i++) {
		            if(str.charAt(i) == '/') {
		                sb.append(URLEncoder.encode(str.substring(from, i), encoding));
		                sb.append('/');
		                from = i + 1;
		            }
		        }
		        if(from < str.length())
		            sb.append(URLEncoder.encode(str.substring(from), encoding));
		        
		        return sb.toString();
			}
			catch (UnsupportedEncodingException e)
			{
				LogOut.log("SearchResultActivity", e.getMessage());
			}
	        // Reached only when the encoding name is unsupported; the caller then gets null.
	        return null;
	    }
		
		public boolean dispatchKeyEvent(KeyEvent event) {
		   if (event.getAction() == KeyEvent.ACTION_DOWN) {
		          // Back on key-down finishes with result 1; the event still goes on to the
		          // default handling.
		          if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
		        	  LogOut.log("SearchResultActivity", "dispatchKeyEvent");
		        	  tag=true;
		        	  setResult(1);
		        	  finish();
		          }
		       }
		    return super.dispatchKeyEvent(event);
		}
	
	private void init(){
		// Order matters: the adapter must exist before initListView attaches it, and
		// initProuctsList must set totalPage before the footer check and nextPage.
		initParam();
		initAdapter();
		initListView();
		initProuctsList();
		if (!footFlag && totalPage <= 1){
			listView.removeFooterView(footViewLayout);
			footFlag = true;
		}
		nextPage();
	}

	public void initParam(){
		LogOut.log("SearchResultActivity", "initParam");
	}

	public void initAdapter(){
		LogOut.log("SearchResultActivity", "initAdapter");
		adapter = new MySimpleAdapter(this);
		HandlerUpdateUI2.setAdapter(adapter);
	}

	/*
	 * 搜索
	 */
	private void initProuctsList(){
		LogOut.log("SearchResultActivity", "initProuctsList");
		// Rebuilt on every init, with all parsing in one try: the first bad element stops the loop
		// and keeps the products read before it.
		productsList = new ArrayList<Product>();
		// 搜索遍历产品赋值
		JSONArray jsonArray = null;
        try
        {
			jsonArray = new JSONArray(chData);
			for(int i=0;i<jsonArray.length();++i){
				JSONObject json=null;
				Product product = new Product();
				json = jsonArray.getJSONObject(i);
				// These results carry "id" where HotActivity's data uses "_id", and have no online
				// value.
				product.setProductID(json.getString("id"));
				String tmpString=json.getString("imageUrl");
				String old="snapshot.jpg";
				String now="snapshot-wide.jpg";
				// Asks for the wide snapshot, e.g. ".../snapshot.jpg" becomes
				// ".../snapshot-wide.jpg".
				tmpString=tmpString.replace(old,now);
				product.setProductImgPath(tmpString);
				product.setProductName(json.getString("cname"));
				product.setCid(json.getString("id"));
				product.setOnline("");
	        	productsList.add(product);
	        }
        }
        catch (JSONException e)
        {
        	LogOut.log("SearchResultActivity", e.getMessage());
        }
		

		pageNum = 1;
		int size = productsList.size();
		// totalPage is size / PAGESIZE rounded up: 13 results give 1 plus 1 for the remainder, so
		// 2 pages; 12 give 1; none give 0.
		if (size % PAGESIZE == 0)
		{
			totalPage = size / PAGESIZE;
		}
		else
		{
			totalPage = size / PAGESIZE + 1;
		}
	}

	public void initListView(){
		LogOut.log("SearchResultActivity", "initListView");
		listView = (ListView)findViewById(FyzbMainActivity.freContext.getResourceId("id.searchList"));
		listView.setSelector(new ColorDrawable(0));
		footViewLayout = UIFactory.createFootView(this);
		listView.addFooterView(footViewLayout);
		footFlag = false;
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt)
			{
				LogOut.log("SearchResultActivity", "onScrollStateChanged:"+adapter.getCount());
				// Loads more only when the footer is the last visible row and scrolling has
				// stopped; the footer's position equals getCount().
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
				Product pt = (Product)listView.getItemAtPosition(arg2);
				if (pt == null)
					return;
				HistoryPreference.getInstance(SearchResultActivity.this).saveProgram(pt);
				// Returns the pick on the launching intent: result 0 with extra "cid" set to
				// "cid|name".
				Intent intent=SearchResultActivity.this.getIntent();  
                Bundle data=new Bundle();  
                data.putString("cid",pt.getCid()+"|"+pt.getProductName());  
                intent.putExtras(data);  
                setResult(0,intent);
               
                finish(); 
			}
		});
	}

	private void nextPage()
	{
		List<Product> list = new ArrayList<Product>();
		// The footer is removed just before the last page is appended, so later scrolling cannot
		// trigger another load.
		if (!footFlag && (pageNum == totalPage))
		{
			listView.removeFooterView(footViewLayout);
			footFlag = true;
		}
		if (pageNum <= totalPage)
		{
			if (pageNum == totalPage)
			{
				list = productsList.subList((pageNum - 1) * PAGESIZE, productsList.size());
			}
			else
			{
				list = productsList.subList((pageNum - 1) * PAGESIZE, (pageNum) * PAGESIZE);
			}
			adapter.addItemList(list);

			adapter.notifyDataSetChanged();
			pageNum++;
			LogOut.log("TaskIndex", "Search execute:" + list.size());
			// Scrolls the row at lastItem to the top; after a scroll-triggered load that is the
			// old footer position, now the first row of the new page, e.g. 12 after page 1.
			listView.setSelection(lastItem);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Interrupting wakes the worker if it is sleeping between retries, making it return
		// without posting a message.
		if (t != null)
			t.interrupt();
	}
	@Override
	protected void onStop()
	{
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
}
