/*
 * Builds the home screen: a horizontal menu of category names above a ViewPager with one page per
 * category. The category list comes from MainPageChannelProgramData and is kept in the shared
 * classify field, which ClassifyMenuAdapter replaces and both adapters read. refreshMainPageData
 * creates one proxy per category name in proxyMap, and each pager page is that proxy's content
 * view. Menu clicks move the pager, and page changes move the menu highlight; currentPageIndex
 * carries the page across onResume.
 */
package com.gallano.fragment;

import air.fyzb3.R;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallano.program.MainPageChannelProgramData;
import com.gallano.stat.FyzbStatService;
import com.gallano.util.GlobalConfig;
import com.gallano.util.LogOut;
import com.gallano.util.StringUtils;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 
 * @todo 主页的Fragment
 * 
 */
public class HomePageFragmentV5 extends FyzbBaseFragment
{
	/**
	 * Argument keys written by the first newInstance overload.
	 */
	public static final String KEY_NAME = "CHANNEL_NAME";
	public static final String KEY_TYPE = "CHANNEL_TYPE";
	
	/*页面分隔菜单*/
	private HListView hlv_classify;
	private ClassifyMenuAdapter	hlv_classifyAdapter;
	private ViewAdapterMain viewAdapterMain;
	private ViewPager main_pager;				//页面指针
	private ProgressBar	loadingView;			//顶部加载器
	/**
	 * Keyed by category name. A proxy is created once and kept, so its content view is reused
	 * whenever the pager rebuilds that page.
	 */
	private LinkedHashMap<String, HomePageUpdatableViewProxyInterface> proxyMap;//保存全部数据的分类代理
	/**
	 * Assigned only by ClassifyMenuAdapter.updateData, which replaces a null list with an empty
	 * one. Both the menu and the pager take their counts from it.
	 */
	private ArrayList<String> classify;	
	/**
	 * Menu height read in onCreateView and handed to each non-live proxy.
	 */
	private int classify_view_height;
	private int currentPageIndex = 0;
	private View main_page;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public static HomePageFragmentV5 newInstance(String name, int type){
		LogOut.d("ChannelFragment newInstance");
		HomePageFragmentV5 f = new HomePageFragmentV5();
		Bundle args = new Bundle();
		args.putString(KEY_NAME, name);
		args.putInt(KEY_TYPE, type);
		f.setArguments(args);
		return f;
	}
	
	public static HomePageFragmentV5 newInstance(Bundle bundle){
		LogOut.d("ChannelFragment newInstance");
		HomePageFragmentV5 f = new HomePageFragmentV5();
		f.setArguments(bundle);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.layout_homepage_v5, container,false);
		
		// The content stays hidden and the spinner stays shown until refreshMainPageData runs with
		// a non-empty category list.
		main_page = view.findViewById(R.id.main_page);
		main_page.setVisibility(View.INVISIBLE);
		
		loadingView = (ProgressBar) view.findViewById(R.id.loading_view);
		loadingView.setVisibility(View.VISIBLE);
		
		proxyMap = new LinkedHashMap<String, HomePageUpdatableViewProxyInterface>();
		
		//分类菜单
        hlv_classify = (HListView) view.findViewById(R.id.hlv_classify);
        // This must run before the pager adapter is set. It creates the menu adapter that fills
        // classify, which ViewAdapterMain.getCount reads, and the page listener below calls that
        // adapter.
        initClassifyMenu();
	    
	    //滑翔双向切换视图
	    main_pager = (ViewPager) view.findViewById(R.id.vp_main_page);
	    // Keeps the menu highlight, the saved index and the menu scroll in step with swipes and
	    // with any setCurrentItem call that changes the page.
	    main_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {
				hlv_classifyAdapter.setSelected(pos);
				currentPageIndex = pos;
				hlv_classify.smoothScrollToPosition(pos);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2){}
			@Override
			public void onPageScrollStateChanged(int arg0){}
		});
        viewAdapterMain = new ViewAdapterMain();
	    main_pager.setAdapter(viewAdapterMain);
	    
	    //分类菜单的高度,传给各分类代理
	    classify_view_height = hlv_classify.getLayoutParams().height;
	    
	    //有分类数据时刷新页面
        if(MainPageChannelProgramData.instance().getProgramTypes().size() != 0){		//全部分类是否为空
        	refreshMainPageData();
        }

		return view;
	}
	
	/**
	 * Moves to page 1 with animation and highlights menu entry 1. If the page changes,
	 * onPageSelected also sets the same selection and saves the index.
	 */
	public void scrollToOldMainPage()
	{
		main_pager.setCurrentItem(1, true);
		hlv_classifyAdapter.setSelected(1);
	}
	
	/**
	 * 刷新主页数据ui数据
	 * 
	 */
	private void refreshMainPageData()
	{
		main_page.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.INVISIBLE);
		// Walks the categories in menu order, and i becomes the page position of a new proxy. For
		// example, with ["推荐", "live", "游戏"], page 0 gets a MainPageViewProxy, page 1 an
		// OldMainPageViewProxy and page 2 a MainPageGameViewProxy.
		for(int i=0; i<hlv_classifyAdapter.getCount(); i++)
		{
			String types = classify.get(i);
			//该代理是否已经添加过
			if(proxyMap.containsKey(types) == false)
			{
				HomePageUpdatableViewProxyInterface proxy = null;
				//分类不是直播
				if(StringUtils.notEquals("live", types) )
				{
					if(StringUtils.isEquals("游戏", types))
					{
						proxy = new MainPageGameViewProxy(this, getActivity().getLayoutInflater(), null, classify_view_height, types, i);
					}
					else
					{
						proxy = new MainPageViewProxy(this, getActivity().getLayoutInflater(), null, classify_view_height, types, i);
					}
				}
				else
				{
					proxy = new OldMainPageViewProxy(this, getActivity().getLayoutInflater(), null, i);
				}
				proxyMap.put(types, proxy);
			}
			//已添加过代理 只刷新里面的数据
			else
			{
				// Existing proxies refresh in place instead of being rebuilt, so duplicate names
				// in classify share one proxy.
				proxyMap.get(types).updateData();
			}
		}
		
		// This must come after all proxies exist, because instantiateItem looks up a proxy for
		// every position below classify.size().
		viewAdapterMain.notifyDataSetChanged();
		
	}
	
	/**
	 * 外部调用接口，更新本界面及子视图中的离线数据
	 */
	public void updateData()
	{
		//刷新分类菜单
        ArrayList<String> types = MainPageChannelProgramData.instance().getProgramTypes();
        // Replaces classify with the latest list and recomputes the menu padding.
        hlv_classifyAdapter.updateData(types);
        // With no categories, refreshMainPageData is skipped, so the pager is told here to drop to
        // zero pages.
        if(classify.size() == 0){
        	viewAdapterMain.notifyDataSetChanged();
        }
        
        //有分类数据时刷新页面
        if(MainPageChannelProgramData.instance().getProgramTypes().size() != 0){		//全部分类是否为空
        	refreshMainPageData();
        }
		
	}

	/**
	 * 初始化全部分类的menu
	 */
	private void initClassifyMenu() 
	{
		// The constructor sets classify from the current program types, possibly to an empty list.
		hlv_classifyAdapter = new ClassifyMenuAdapter(getActivity(), 
				MainPageChannelProgramData.instance().getProgramTypes());
		hlv_classify.setAdapter(hlv_classifyAdapter);
		hlv_classify.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// No animation here. onPageSelected updates the selection when the page changes.
				boolean samePage = main_pager.getCurrentItem() == position;
				main_pager.setCurrentItem(position, false);
				// setCurrentItem does not call onPageSelected when the page is unchanged, so the
				// selection is applied directly here.
				if(samePage)
				{
					hlv_classifyAdapter.setSelected(position);
					currentPageIndex = position;
				}
			}
		});
	}
	

	/**
	 * 外部调用接口，更新各分类代理中的广告横幅
	 */
	public void updateBanner()
	{
		if(proxyMap.size() != 0)
		{
			for(HomePageUpdatableViewProxyInterface proxy : proxyMap.values())
			{
				// Every created proxy gets the banner update.
				proxy.updateBanner();
			}
		}
	}
	
	public void updateChannels(int type){	}
	
	
	public void stopADBannerScroll(){
		// Only the "推荐" proxy has its banner stopped. The null check covers calls made before
		// onCreateView.
		if(proxyMap != null && proxyMap.containsKey("推荐"))
		{
			proxyMap.get("推荐").stopADBanner();
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only the "推荐" proxy is torn down; the other proxies and proxyMap itself are left as they
		// are.
		if(proxyMap.containsKey("推荐"))
		 {
			proxyMap.get("推荐").destory();
		 }
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// Restores the saved page and highlight before reloading data and banners. This is skipped
		// while there are no pages.
		if(main_pager != null  && viewAdapterMain.getCount()>0){
			main_pager.setCurrentItem(currentPageIndex);
			hlv_classifyAdapter.setSelected(currentPageIndex);
		}
		updateData();
		updateBanner();
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * 头部分类切换菜单的适配器
	 * 
	 */
	class ClassifyMenuAdapter extends BaseAdapter
	{		
		LayoutInflater inflater ;
		/**
		 * Horizontal padding applied to every menu entry, computed in updateData.
		 */
		int padding = 0;
		int textpadding = 0;
		int selectedPos = 0;
		
		public ClassifyMenuAdapter(Context content, ArrayList<String> classifyArrayList)
		{
			inflater = LayoutInflater.from(content);
			updateData(classifyArrayList);
		}
		
		/**
		 * Logs a page view tagged with the position, then redraws so that only the new position is
		 * highlighted.
		 */
		public void setSelected(int pos){
			selectedPos = pos;			
			//每页统计
			FyzbStatService.instance().onPageView("playBillShow_" + selectedPos);
			notifyDataSetChanged();
			notifyDataSetInvalidated();
		}
		
		public void updateData(ArrayList<String> classifyArrayList)
		{ 
			// The first page view is logged only when the list goes from null or empty to
			// non-empty.
			if((classify == null || classify.size() == 0) && classifyArrayList != null && classifyArrayList.size() > 0){
				FyzbStatService.instance().onPageView("playBillShow_0");
			}
			classify = classifyArrayList;
			if(classify == null){
				classify = new ArrayList<String>();
			}else if(classify.size()!=0 ){
				// Takes the shorter screen side, so the result is the portrait width in either
				// orientation.
				int screenWidth = 0;
				if(GlobalConfig.instance().getScreenHeight() > GlobalConfig.instance().getScreenWidth()){
	   				 screenWidth = GlobalConfig.instance().getScreenWidth();
	   			}
	   			else{
	   				 screenWidth = GlobalConfig.instance().getScreenHeight();
	   			}
				int sumTextWidth = 0;
				int defaultpadding = getResources().getDimensionPixelSize(R.dimen.homepage_classify_content_padding);
				textpadding = getResources().getDimensionPixelSize(R.dimen.homepage_classify_text_padding);
				TextPaint tp = new TextPaint();
				tp.setTextSize(getResources().getDimension(R.dimen.homepage_classify_textsize));
				// Each entry adds its measured text width plus both paddings on both sides. The
				// int sum drops any fraction on each addition.
				for(String string : classify)
				{
					sumTextWidth += tp.measureText(string);
					sumTextWidth += defaultpadding * 2;
					sumTextWidth += textpadding * 2;
				}
				if(sumTextWidth < screenWidth)
				{
					// Spare width is split evenly over both sides of every entry so that the menu
					// fills the screen. For example, width 1080 with 4 entries summing to 600
					// gives (1080-600)/8 = 60 extra pixels per side; integer division drops any
					// remainder.
					padding = (screenWidth - sumTextWidth)/(classify.size() * 2) + defaultpadding;
				}
				else
				{
					// When the entries already exceed the screen width, the menu scrolls and uses
					// the default padding.
					padding = defaultpadding;
				}
			}
			
			notifyDataSetChanged();
		}

		public int getCount()
		{
			return classify.size();
		}

		public Object getItem(int position) 
		{
			return classify.get(position);
		}

		public long getItemId(int position) 
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ClassifyHolder holder;
			if (convertView == null) 
			{
				convertView = inflater.inflate(R.layout.view_homepage_classify, parent, false);
				holder = new ClassifyHolder(convertView);

				convertView.setTag(holder);
			} else {
				holder = (ClassifyHolder) convertView.getTag();
			}

			holder.text.setText(classify.get(position));
			holder.content.setPadding(padding, 0, padding, 0);
			
			// The highlight is set on every bind, because recycled views keep their previous
			// colors.
			if(selectedPos == position)
			{
				holder.text.setTextColor(Color.WHITE);
				holder.text.setBackgroundResource(R.drawable.main_page_classify_bg_selected);
			}
			else
			{
				holder.text.setTextColor(0xff878787);
				holder.text.setBackgroundResource(R.drawable.main_page_classify_bg_normal);
			}
			
			return convertView;
		}
		
		class ClassifyHolder
		{
			LinearLayout content;
			TextView	 text;
			public ClassifyHolder(View view)
			{
				content = (LinearLayout) view.findViewById(R.id.main_page_classify_content);
				text = (TextView) view.findViewById(R.id.main_page_classify_text);
			}
		}
	}
	
	/**
	 * viewPager的适配器，用来做滑翔切换界面
	 * 
	 */
	private class ViewAdapterMain extends PagerAdapter
	{
        @Override
		public int getCount() 
		{
			// There is one page per menu entry.
			return classify.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) 
		{
			// Requires a proxy for this category in proxyMap, and adds that proxy's long-lived
			// view rather than a fresh one.
			View viewToAddView = proxyMap.get(classify.get(position)).getContentView();
			container.addView(viewToAddView);
			return viewToAddView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) 
		{
			// Finds the proxy that owns the removed view and scrolls its list back to the top
			// before detaching it. The proxy stays in proxyMap for reuse.
			for(HomePageUpdatableViewProxyInterface proxy : proxyMap.values())
			{
				if(proxy.getContentView() == object)
				{
					proxy.clearScrollState();
				}
			}
			container.removeView((View)object);
		}
	}
}
