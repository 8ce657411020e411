/*
 * Shows search results in the search activity. A SearchAdapter fills the channel list and reports
 * each request's progress through a NetworkRequestCallBack, which switches between a loading view,
 * the list and a no-result message. The activity starts a search with doSearch and refreshes with
 * updateChannelData. Tapping a result asks FyzbEventControler to play the channel, long-pressing
 * subscribes to it, and both are logged to the statistics services.
 */
package com.gallano.ui;

import air.fyzb3.R;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallano.FyzbEventControler;
import com.gallano.activity.FyzbSearchResultActivity;
import com.gallano.channel.Channel;
import com.gallano.fragment.NetworkRequestCallBack;
import com.gallano.search.SearchAdapter;
import com.gallano.stat.FyzbStatProxy;
import com.gallano.stat.FyzbStatService;
import com.gallano.stat.StatEnum;
import com.gallano.util.UIUtils;

public class SearchResultViewProxy {

	private FyzbSearchResultActivity mOwner;
	
	private View contentView;
	
	private View mEmptyView;
	
	private View loadingView;
	
	private ListView channelList;
	
	private SearchAdapter mAdapter;
	
	public SearchResultViewProxy(FyzbSearchResultActivity owner){
		mOwner = owner;
		
		mEmptyView = mOwner.findViewById(R.id.fyzb_empty_view);
		((TextView)mEmptyView.findViewById(R.id.empty_info)).setText(R.string.tip_none_search_result);
		contentView = mOwner.findViewById(R.id.search_content);
		loadingView = mOwner.findViewById(R.id.loading_view);
		
		channelList = (ListView)mOwner.findViewById(R.id.fyzb_channels);
		mAdapter = new SearchAdapter(mOwner,"http://search.livetv.example/search?q=%1$s&ok=1&hl=0","search");
		mAdapter.setCallBack(new NetworkRequestCallBack(){

			@Override
			public void onWorkStart() {		
				// While a request runs, only the loading view is shown; the list and the empty
				// message are both hidden.
				hideDataView();
				
			}

			@Override
			public void onWorkFinish() {
				showDataView();				
			}

			@Override
			public void onErrorHappen() {
				// A request error hides the whole search content rather than showing the empty
				// message; a network problem shows a dialog instead of a toast.
				hideContentView();
				UIUtils.showToast(mOwner, R.string.cannot_get_channel_list);
			}

			@Override
			public void onNetworkUnreachable() {		
				hideContentView();
				UIUtils.showNotNetworkDialog(mOwner, R.drawable.appicon);
			}
			
		});
		channelList.setAdapter(mAdapter);
		channelList.setDivider(null);
		channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FyzbStatService.instance().onPageView("chooseSearch");
				// The page view is logged on every tap, but the two play events only when
				// playChannel returns true. The position label is the row index, so the fourth row
				// gives "search__3".
				if(FyzbEventControler.playChannel(mOwner, mAdapter.getItem(position),false)){
					//统计从搜索发起的播放
					FyzbStatProxy.instance().onEvent(mOwner, StatEnum.PLAYER,"play_from_search");
					//整个搜索界面的点击位置统计
					FyzbStatProxy.instance().onEvent(mOwner, StatEnum.SELECT_POSITION_SEARCH, "search__"+position);
				}
			}
			
		
		});
		channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Channel channel = mAdapter.getItem(position);
                if (channel != null) {
                    FyzbEventControler.subscribeChannel(mOwner, channel);
                    FyzbStatProxy.instance().onEvent(mOwner, StatEnum.FAVORITE,
                            "favorite_from_search");

                }
                // Returning true consumes the long press, so the normal item click does not also
                // fire and start playback.
                return true;
            }
        });
	}

	public void showContentView(){
		contentView.setVisibility(View.VISIBLE);
	}
	
	public void hideContentView(){
		contentView.setVisibility(View.GONE);
	}
	
	
	protected void hideDataView() {
		channelList.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
	}

	protected void showDataView() {
		loadingView.setVisibility(View.GONE);
		// After a request exactly one of the list and the empty message is visible: an adapter
		// with no rows shows the no-result text.
		channelList.setVisibility(mAdapter.isEmpty() ? View.GONE : View.VISIBLE);
		mEmptyView.setVisibility(mAdapter.isEmpty() ? View.VISIBLE : View.GONE);
	}

	public void updateChannelData() {
		mAdapter.updateChannelData();
	}
	
	public void doSearch(String searchWord){
		mAdapter.doSearch(searchWord);
	}
}
