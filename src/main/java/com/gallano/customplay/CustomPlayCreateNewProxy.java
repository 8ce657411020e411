/*
 * Drives the create-new form of the custom play screen: it inflates the form from a view stub and
 * checks the name and URL on confirm. On success it queues an upload task, stores the item locally
 * and switches the owner to the list view. The URL field fills in a scheme when its first typed
 * character is r or h. A help link toggles a detail panel, and on API 11 and later a layout
 * listener scrolls to the bottom after each toggle. onDestory detaches that listener and drops the
 * owner and content references, so the proxy should not be used afterward.
 */
package com.gallano.customplay;

import air.fyzb3.R;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gallano.activity.FyzbCustomPlayActivity;
import com.gallano.stat.FyzbStatProxy;
import com.gallano.stat.StatEnum;
import com.gallano.task.FyzbTaskManager;
import com.gallano.task.UploadCustomPlayNewItemTask;
import com.gallano.util.GlobalConfig;
import com.gallano.util.StringUtils;
import com.gallano.util.UIUtils;

public class CustomPlayCreateNewProxy {

    private FyzbCustomPlayActivity mOwner;

    private View mContentView;

    private EditText et_name;

    private EditText et_url;

    private Button btn_confirm;

    private InputMethodManager imm;
    
    private TextView tv_help;
    
    private View ll_help_detail;
    
    private View btn_import;
    
    private boolean needRelayout = false;
    
    private MyOnLayoutChangeListener layoutListener;

    public CustomPlayCreateNewProxy(FyzbCustomPlayActivity owner, boolean isVisible) {
        mOwner = owner;
        // A view stub can be inflated only once, because it replaces itself in the layout, so only
        // one proxy can be built per activity layout.
        mContentView = ((ViewStub) mOwner.findViewById(R.id.viewstub_createnew_content)).inflate();
        et_name = (EditText) mContentView.findViewById(R.id.et_name);
        et_url = (EditText) mContentView.findViewById(R.id.et_url);
        btn_confirm = (Button) mContentView.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty name, empty URL, a URL too short, then a scheme other
                // than http or rtmp, and each failure shows its own toast.
                if (StringUtils.isEmpty(et_name.getText().toString())) {
                    UIUtils.showToast(GlobalConfig.instance().getApplicationContext(),
                            R.string.tip_customplay_createnew_emptyname);
                } else if (StringUtils.isEmpty(et_url.getText().toString())) {
                    UIUtils.showToast(GlobalConfig.instance().getApplicationContext(),
                            R.string.tip_customplay_createnew_emptyurl);
                } else{
                	String url = et_url.getText().toString();
                	if (url.length() <= 8) {
                		UIUtils.showToast(GlobalConfig.instance().getApplicationContext(),
	                            R.string.tip_customplay_createnew_illegalurl);
                	} else {
                		url = url.substring(0, 7);
                		if (StringUtils.notEquals("http://", url) && StringUtils.notEquals("rtmp://", url)) {
		                	UIUtils.showToast(GlobalConfig.instance().getApplicationContext(),
		                            R.string.tip_customplay_createnew_illegalurl);
                		} else {
		                    // 上报
		                    FyzbTaskManager.instance().addATask(
		                            new UploadCustomPlayNewItemTask(et_name.getText().toString(),
		                                    et_url.getText().toString()));
		                    // 保存数据到本地，显示列表
		                    CustomPlayDataManager.instance().add(et_name.getText().toString(),
		                            et_url.getText().toString());
		                    mOwner.ShowListView();
                		}
                	}
                }

            }
        });
        // The caller decides whether the form starts visible, for example when it is the first
        // screen shown.
        if (isVisible) {
        	mContentView.setVisibility(View.VISIBLE);
        } else {
        	mContentView.setVisibility(View.GONE);
        }
        imm = (InputMethodManager) mOwner.getSystemService(Context.INPUT_METHOD_SERVICE); 
        et_url.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Matches only when one character is inserted at the start of an otherwise empty
				// field; the setText below fires the watcher again with a count of 7, so it does
				// not loop.
				if (start == 0 && count==1) {
					if ("r".equals(s.toString())) {
						et_url.setText("rtmp://");
						Editable etext = et_url.getText();
						// Moves the cursor after the inserted scheme so typing continues at the
						// end.
						Selection.setSelection(etext, etext.length());
					} else if ("h".equals(s.toString())) {
						et_url.setText("http://");
						Editable etext = et_url.getText();
						Selection.setSelection(etext, etext.length());
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        btn_import = mContentView.findViewById(R.id.btn_import);
        btn_import.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOwner.importFile();
			}
		});
        tv_help = (TextView) mContentView.findViewById(R.id.tv_help);
        ll_help_detail = mContentView.findViewById(R.id.ll_help_detail);
        // Adds the underline flag to the help text's existing paint flags.
        tv_help.getPaint().setFlags(tv_help.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv_help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is set before the visibility change so the layout pass this toggle
				// triggers scrolls once.
				needRelayout = true;
				if (ll_help_detail.getVisibility() == View.GONE) {
					ll_help_detail.setVisibility(View.VISIBLE);
					FyzbStatProxy.instance().onEvent(mOwner, StatEnum.CUSTOMPLAY, "list_helper");
				} else {
					ll_help_detail.setVisibility(View.GONE);
				}
			}
		});
        // addOnLayoutChangeListener exists only from API 11, so on older versions the help toggle
        // does not scroll.
        if (Build.VERSION.SDK_INT >= 11) {
			layoutListener = new MyOnLayoutChangeListener();
        	ll_help_detail.addOnLayoutChangeListener(layoutListener);
        }
    }

    public void showView(boolean toright) {
        if (toright) {
            mContentView.startAnimation(AnimationUtils.loadAnimation(mOwner, R.anim.slide_right_in));
        } else {
            mContentView.startAnimation(AnimationUtils.loadAnimation(mOwner, R.anim.slide_left_in));
        }
        mContentView.setVisibility(View.VISIBLE);
    }

    /**
     * Clears both fields before hiding, so the form opens empty next time, and hides the soft
     * keyboard using the URL field's window token.
     */
    public void hideView(boolean toright) {
        et_name.setText("");
        et_url.setText("");
        if (toright) {
            mContentView.startAnimation(AnimationUtils.loadAnimation(mOwner, R.anim.slide_right_out));
        } else {
            mContentView.startAnimation(AnimationUtils.loadAnimation(mOwner, R.anim.slide_left_out));
        }
        mContentView.setVisibility(View.GONE);
        imm.hideSoftInputFromWindow(et_url.getWindowToken(), 0);
    }
    
    public void onDestory() {
    	// Uses the same API 11 guard as registration, because layoutListener is null on older
    	// versions.
    	if (Build.VERSION.SDK_INT >= 11) {
        	ll_help_detail.removeOnLayoutChangeListener(layoutListener);
    	}
    	// Dropping the references lets the activity and its views be freed after destruction.
    	mOwner = null;
    	mContentView = null;
    }
    

	/**
	 * The cast below requires the stub's inflated root to be a ScrollView; fullScroll brings the
	 * expanded help detail into view, and clearing the flag stops later layouts from scrolling.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	class MyOnLayoutChangeListener implements View.OnLayoutChangeListener {
		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom,
				int oldLeft, int oldTop, int oldRight, int oldBottom) {
			if (needRelayout) {
				((ScrollView)mContentView).fullScroll(ScrollView.FOCUS_DOWN);
				needRelayout = false;
			}
		}
	}
}
