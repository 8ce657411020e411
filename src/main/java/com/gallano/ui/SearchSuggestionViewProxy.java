/*
 * Shows search suggestions for the search activity. A SearchSuggestionAdpter supplies the rows,
 * and onSearchKeyChange refreshes them as the query changes. A tapped suggestion is handed to the
 * listener set through setSuggestionListener, while the last row clears the stored search history.
 * Scrolling the list hides the soft keyboard.
 */
package com.gallano.ui;

import air.fyzb3.R;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gallano.activity.FyzbSearchResultActivity;
import com.gallano.channel.ChannelHelper;
import com.gallano.search.FyzbSuggestionListener;
import com.gallano.search.SearchSuggestionAdpter;
import com.gallano.stat.FyzbStatProxy;
import com.gallano.stat.StatEnum;
import com.gallano.util.BasicToolUtil;

public class SearchSuggestionViewProxy {
	
	private ListView suggestionView;
	
	private SearchSuggestionAdpter mAdpter;
	
	/**
	 * Stays null until setSuggestionListener is called, and suggestion taps are ignored until
	 * then.
	 */
	private FyzbSuggestionListener callback = null;
	
	private FyzbSearchResultActivity mOwner;
	
	public SearchSuggestionViewProxy(FyzbSearchResultActivity owner) {
		mOwner = owner;
		
		suggestionView = (ListView)mOwner.findViewById(R.id.search_suggestion_view);
		mAdpter = new SearchSuggestionAdpter(mOwner);
		suggestionView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Every scroll state change, including the start of a drag, dismisses the keyboard
				// so it does not cover the list.
				InputMethodManager imm = (InputMethodManager)mOwner.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		suggestionView.setAdapter(mAdpter);
	
		suggestionView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			    if(!BasicToolUtil.isFastClick()){
				// the last row clears the search history
				if(position ==mAdpter.getCount()-1){
					// With 5 rows, position 4 clears the history and refreshes the adapter with a
					// null word, while positions 0 to 3 start a search.
					ChannelHelper.instance().clearSearchRecord();
					mAdpter.updateData(null);
				}else{
					if(callback!=null){
						// The row's text is the search word, and the statistics label carries the
						// row index, for example "search_suggestion__2" for the third row.
						callback.doSearch(mAdpter.getItem(position));
						FyzbStatProxy.instance().onEvent(mOwner, StatEnum.SELECT_POSITION_SEARCH,
								"search_suggestion__"+position);
					}
				}
			    }
			}
			
		});
		
	}
	
	public void setSuggestionListener(FyzbSuggestionListener ls){
		callback = ls;
	}
	
	public void onSearchKeyChange(String newWord){
		mAdpter.updateData(newWord);
	}
	
	public void showContentView(){
		suggestionView.setVisibility(View.VISIBLE);
	}
	
	public void hideContentView(){
		suggestionView.setVisibility(View.GONE);
	}
	
}
