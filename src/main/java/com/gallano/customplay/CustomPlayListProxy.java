/*
 * Runs the list page of the custom play screen. It inflates the page from a view stub in the owner
 * activity, sends create-new clicks to the owner, and fills the list through a CustomListAdapter
 * that gets the empty-list and selection callbacks. showView and hideView slide the page in or
 * out, and showing it reloads the adapter's data. Delete mode is tracked here and passed to the
 * adapter; DoDelete and SelectedAll act only while it is on, and DoDelete turns it off.
 */
package com.gallano.customplay;

import air.fyzb3.R;

import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;

import com.gallano.activity.FyzbCustomPlayActivity;
import com.gallano.stat.FyzbStatProxy;
import com.gallano.stat.StatEnum;

public class CustomPlayListProxy {
	private FyzbCustomPlayActivity mOwner;	
	private View mContentView;
	private ImageView iv_createnew;//新建按钮
	private ListView lv_main;//显示所有播放列表的listview
	private CustomListAdapter mCustomListAdapter;
	
	private boolean isInDeleteMode = false;
	
	public CustomPlayListProxy(FyzbCustomPlayActivity owner,boolean isVisible,EmptyListCallBack callback,SelectedStateChangeCallBack selectedcallback){
		mOwner=owner;
		// ViewStub.inflate replaces the stub in the layout, so only one proxy can be built per
		// inflated activity layout.
		mContentView = ((ViewStub)mOwner.findViewById(R.id.viewstub_list_content)).inflate();
		iv_createnew = (ImageView) mContentView.findViewById(R.id.iv_createnew);
		iv_createnew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FyzbStatProxy.instance().onEvent(mOwner,StatEnum.CUSTOMPLAY, "createnew" );
				mOwner.ShowCreateNewView();
			}
			
		});
		
		lv_main = (ListView) mContentView.findViewById(R.id.lv_main);
		mCustomListAdapter=new CustomListAdapter(owner,callback,selectedcallback);
		lv_main.setAdapter(mCustomListAdapter);
		
		if(isVisible){
			mContentView.setVisibility(View.VISIBLE);
		} else {
			mContentView.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * toright picks the slide direction; the page data is refreshed after it becomes visible.
	 */
	public void showView(boolean toright){
		Animation inAnimation;
		if(toright){
			inAnimation = AnimationUtils.loadAnimation(mOwner, R.anim.slide_right_in);
		} else {
			inAnimation = AnimationUtils.loadAnimation(mOwner, R.anim.slide_left_in);
		}
		
		mContentView.startAnimation(inAnimation);
		mContentView.setVisibility(View.VISIBLE);
		mCustomListAdapter.updateData(true);
	}
	
	public void hideView(boolean toright){
		Animation inAnimation;
		if(toright){
			inAnimation = AnimationUtils.loadAnimation(mOwner, R.anim.slide_right_out);
		} else {
			inAnimation = AnimationUtils.loadAnimation(mOwner, R.anim.slide_left_out);
		}
		mContentView.startAnimation(inAnimation);
		mContentView.setVisibility(View.GONE);
	}
	
	public void SwitchDeleteMode(boolean isIn){
		// The adapter is told only when the mode actually changes.
		if(isInDeleteMode!=isIn){
			isInDeleteMode=isIn;
			mCustomListAdapter.SwitchDeleteMode(isInDeleteMode);
		}
	}
	
	/**
	 * 数据更新
	 */
	public void updataData(){
		
		mCustomListAdapter.updateData(true);
		
	}
	
	/**
	 * 执行删除操作
	 */
	public void DoDelete(){
		// The flag is cleared before the adapter deletes, so a second call does nothing.
		if(isInDeleteMode){
			isInDeleteMode=false;
			mCustomListAdapter.DoDelete();
		}
	}
	
	public void SelectedAll(boolean selected){
		if(isInDeleteMode){
			mCustomListAdapter.SelectedAll(selected);
		}
	}
	
	public boolean isInDeleteMode(){
		return isInDeleteMode;
	}
	
	/**
	 * Drops the activity and view references; call it only when the owner is being destroyed,
	 * since later show or hide calls would dereference null.
	 */
	public void onDestory(){
		mOwner=null;
		mContentView=null;
	}	
}
