/*
 * Search screen that switches between a suggestion view and a result view, both run by proxy
 * objects. Focusing or editing the text field shows suggestions, while an IME action, the right
 * button or a new intent runs doSearch. doSearch first checks the query for several fixed command
 * phrases that change debug, logging, cookie, bucket or ad-ratio settings. It then saves the
 * query, shows the results and posts DO_SEARCH to mHandler. A receiver posts UPDATE_DATA when all
 * channels change.
 */
package com.gallano.activity;

import air.fyzb3.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallano.channel.ChannelHelper;
import com.gallano.search.FyzbSuggestionListener;
import com.gallano.stat.FyzbStatProxy;
import com.gallano.stat.FyzbStatService;
import com.gallano.stat.StatEnum;
import com.gallano.ui.SearchResultViewProxy;
import com.gallano.ui.SearchSuggestionViewProxy;
import com.gallano.util.BasicToolUtil;
import com.gallano.util.GlobalConfig;
import com.gallano.util.SharedPreferenceUtil;
import com.gallano.util.StringUtils;
import com.gallano.util.UIUtils;

public class FyzbSearchResultActivity extends FyzbBaseActivity implements FyzbSuggestionListener{

  private static final int DO_SEARCH = 1;
  private static final int UPDATE_DATA = 2;
  public static final String SEARCH_QUERY_WORD = "query_word";

  private EditText searchView;
  private ImageView clearBtn;
  private Button actionBtn;
  /**
   * When true, the right button is in cancel mode and closes the screen. When false, it searches
   * the current text.
   */
  private boolean cancelBtn = true;;
  private SearchSuggestionViewProxy suggestionProxy;
  private SearchResultViewProxy resultViewProxy;
  private BroadcastReceiver mDataChangeReceiver;
  private int fromIndex;
  private InputMethodManager imm;

  private void initActionBar(){
    searchView = (EditText)findViewById(R.id.fyzb_title_search_view);
    searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View arg0, boolean hasFocus) {
          if(hasFocus){
              doSuggestion();
          }
      }
    });
    searchView.addTextChangedListener(new TextWatcher(){
           @Override
          public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                  int arg3) {
          }
           
           @Override
          public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                  int arg3) {
          }

          @Override
          public void afterTextChanged(Editable s) {
              // Non-empty text shows the clear button and switches to search mode; empty text
              // switches back to cancel mode.
              if(s != null && StringUtils.isNotEmpty(s.toString())){
                  showClearBtn();
              }else{
                hideClearBtn();
              }
              doSuggestion();
              suggestionProxy.onSearchKeyChange(s !=null ? s.toString():"");
          }
    });
    searchView.setOnEditorActionListener(new TextView.OnEditorActionListener(){

        /**
         * @see android.widget.TextView.OnEditorActionListener#onEditorAction(android.widget.TextView, int, android.view.KeyEvent)
         */
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch(actionId){
                case EditorInfo.IME_ACTION_GO:
                case EditorInfo.IME_ACTION_SEARCH:
                case EditorInfo.IME_ACTION_SEND:
                case EditorInfo.IME_ACTION_DONE:
                    Editable editable = searchView.getText();
                    if(editable != null){
                        doSearch(editable.toString());
                    }
                   break;
                default:
            }
            // Returning false lets the editor's default handling of the action still run.
            return false;
        }
    });
    actionBtn = (Button)findViewById(R.id.fyzb_title_btn_right);
    actionBtn.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if(cancelBtn){
                HideSoftKeyboard();
                onBackPressed();
            }else{
                Editable editable = searchView.getText();
                if(editable != null){
                    doSearch(editable.toString());
                }
              }
            }
        });
    }

  private void showClearBtn(){
    // The clear button is looked up and wired only the first time it is needed.
    if(clearBtn == null){
        clearBtn = (ImageView)findViewById(R.id.fyzb_title_search_clear);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which hides this button and shows
                // suggestions again.
                searchView.setText("");
                if (imm != null && !imm.isActive())
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
    }
    clearBtn.setVisibility(View.VISIBLE);
    if(cancelBtn){
        actionBtn.setText(R.string.menu_tip_search);
        cancelBtn = false;
    }
  }

  private void hideClearBtn(){
      if(clearBtn != null){
          clearBtn.setVisibility(View.GONE);
      }
      if(!cancelBtn){
          actionBtn.setText(R.string.button_cancel);
          cancelBtn = true;
      }
  }

  @Override
  protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      // A query word that StringUtils reports as empty makes doSearch do nothing.
      doSearch(intent.getStringExtra(SEARCH_QUERY_WORD));
  }

  private void doSuggestion(){
      resultViewProxy.hideContentView();
      suggestionProxy.showContentView();
  }

   /***
    * onCreate
    * @see android.app.Activity#onCreate(android.os.Bundle)
    */
      @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
    // "input_method" is the value of Context.INPUT_METHOD_SERVICE.
    imm = (InputMethodManager) getSystemService("input_method");
    setContentView(R.layout.layout_search);

    suggestionProxy = new SearchSuggestionViewProxy(this);
      resultViewProxy = new SearchResultViewProxy(this);
      suggestionProxy.setSuggestionListener(this);
      initActionBar();
      doSuggestion();
      Intent intent = getIntent();
      // The default of 10 is only used to build the stat page names, for example searchFrom_10.
      fromIndex = intent.getIntExtra("index", 10);
      FyzbStatService.instance().onPageView("searchFrom_"+fromIndex);
      mDataChangeReceiver = new BroadcastReceiver(){
          @Override
          public void onReceive(Context context, Intent intent) {
              // Reacts only when the reason extra is all_channels, and it passes the work to
              // mHandler rather than updating the results here.
              if(intent.getAction().equals("android.intent.action.Fyzb_Update_Channel_data")){
                  String reason = intent.getStringExtra("reason");
                  if(reason!=null){
                      if(reason.equals("all_channels")){
                          mHandler.sendEmptyMessage(UPDATE_DATA);
                      }
                  }
               }
          }
     };
     // Paired with unregisterReceiver in onDestroy.
     registerReceiver(mDataChangeReceiver,new IntentFilter("android.intent.action.Fyzb_Update_Channel_data"));
     if(!BasicToolUtil.isConnectingToInternet(this)){
        UIUtils.showNotNetworkDialog(this, air.fyzb3.R.drawable.appicon);
      }
     FyzbStatProxy.instance().onEventStart(this, StatEnum.STANDING_PAGE, "search");
   }

   @Override
   public void onResume() {
      FyzbStatProxy.instance().onResume(this);
      // Requesting focus fires the focus listener, so each resume shows the suggestion view.
      searchView.requestFocus();
      super.onResume();
   }
   
   @Override
   protected void onPause() {
     FyzbStatProxy.instance().onPause(this);
     super.onPause();
   }
   
   @Override
   public void onBackPressed() {
      finish();
      overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
      super.onBackPressed();
   }
   
   @Override
   protected void onDestroy() {
       unregisterReceiver(mDataChangeReceiver);
       FyzbStatProxy.instance().onEventEnd(this, StatEnum.STANDING_PAGE, "search");
       super.onDestroy();
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
       // The getItemId() != 0 test adds nothing, because the comparison with android.R.id.home
       // already decides the result.
       if(item.getItemId() != 0 && item.getItemId() == android.R.id.home){
          finish();
       }
       return false;
   }
   
   private Handler mHandler = new Handler(){
       @Override
      public void handleMessage(Message msg) {
           switch(msg.what) {
               case DO_SEARCH:
                   // The keyword sent with DO_SEARCH in msg.obj is cast back to a String.
                   Object dataObj = msg.obj;
                   if(dataObj != null){
                       String keyword = (String)dataObj;
                       resultViewProxy.doSearch(keyword);
                       FyzbStatProxy.instance().onEvent(FyzbSearchResultActivity.this, StatEnum.SEARCH_KEY, keyword);
                   }
                   break;
             case UPDATE_DATA:	
                 // Refreshes the result view's channel data after the broadcast described above.
                 resultViewProxy.updateChannelData();
                 break;
           }
      }
   };

   @Override
   public void doSearch(String queryWord) {
       if(!StringUtils.isEmpty(queryWord)){
           if(cancelBtn){
               actionBtn.setText(R.string.menu_tip_search);
               cancelBtn = false;
           }
           HideSoftKeyboard();
           try{
	        	// The debug-key checks are separate ifs, not part of the chains below. For
	        	// example, "open debug key abc" stores the trimmed key "abc" and also reaches the
	        	// final else, so it is counted as a normal search.
	        	if(queryWord.startsWith("open debug key")){
	        		String key = queryWord.substring("open debug key".length()).trim();
	        		if(StringUtils.isNotEmpty(key)){
	                    SharedPreferenceUtil.saveString(GlobalConfig.instance().getApplicationContext(), "fyzb_user_data", "user_data_debug", key);
	        		}
	        	}
	        	if(queryWord.startsWith("close debug key")){
	                SharedPreferenceUtil.saveString(GlobalConfig.instance().getApplicationContext(), "fyzb_user_data", "user_data_debug", "");
	        	}
	        	// This pair forms its own chain, so "open save log" also falls into the final else
	        	// of the next chain and records search stats.
	        	if(queryWord.equals("open save log")){
	                GlobalConfig.instance().saveLog = true;
                    SharedPreferenceUtil.saveString(GlobalConfig.instance().getApplicationContext(), "fyzb_save_log", "save_log_debug", queryWord);
	        	}else if(queryWord.equals("close save log")){
	                GlobalConfig.instance().saveLog = false;
                    SharedPreferenceUtil.saveString(GlobalConfig.instance().getApplicationContext(), "fyzb_save_log", "save_log_debug", "");
	        	}
	        	if(queryWord.equals("open debug model")){
	        		GlobalConfig.instance().getGlobalCookie().addNameValuePair("debug", "110");
					Intent intent = new Intent();
					intent.setAction("android.intent.action.Fyzb_Mode_Change");
					this.sendBroadcast(intent);
	        	}else if(queryWord.equals("close debug model")){
	        		GlobalConfig.instance().getGlobalCookie().removeCookie("debug");
					Intent intent = new Intent();
					intent.setAction("android.intent.action.Fyzb_Mode_Change");
					this.sendBroadcast(intent);
				}else if(queryWord.indexOf("open program debug ") == 0){
					if(queryWord.length() >"open program debug ".length()){
						GlobalConfig.instance().setBucketId(queryWord.substring("open program debug ".length()));
						Intent intent = new Intent();
						intent.setAction("android.intent.action.Fyzb_Mode_Change");
						this.sendBroadcast(intent);
					}
	        	}else if(queryWord.equals("close program debug")){
	        		GlobalConfig.instance().setBucketId("");
					Intent intent = new Intent();
					intent.setAction("android.intent.action.Fyzb_Mode_Change");
					this.sendBroadcast(intent);
	        	}else if(queryWord.equals("open coolapp model")){
	        		GlobalConfig.instance().ourAdRatio = 1.0;
	        	}else if(queryWord.equals("close coolapp model")){
	        		GlobalConfig.instance().ourAdRatio = 0.05;
	        	}else{
	                FyzbStatProxy.instance().onEvent(this, StatEnum.SEARCH, "search_btn");
	                FyzbStatService.instance().onPageView("searchClick_"+fromIndex);
	        	}
           }catch(Exception ex){
           }
           // Setting the text fires afterTextChanged, which shows suggestions, so the view switch
           // below has to come after this line.
           searchView.setText(queryWord);
           // Clearing focus stops the focus listener from bringing suggestions back.
           searchView.clearFocus();
           ChannelHelper.instance().saveSearchRecord(queryWord);
           suggestionProxy.hideContentView();
           resultViewProxy.showContentView();
           // Queuing the search lets the view switch above finish first; the handler then runs the
           // query and logs SEARCH_KEY.
           Message msg = mHandler.obtainMessage(DO_SEARCH);
           msg.obj = queryWord;
           mHandler.sendMessage(msg);
       }
   }
   
   void HideSoftKeyboard(){
       // The keyboard is hidden only when the input method manager reports it as active.
       if (imm != null && imm.isActive()){
           imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
       }
   }
}
