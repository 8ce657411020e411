/*
 * Holds one custom channel: a name, an ordered URL list, an add time, an optional category, the
 * index of the URL last played, and the preference slot it is stored in. newItem reads the JSON
 * that toJson writes. It requires name, urls and addtime and treats category and lastPlayPositon
 * as optional. addLastPlayPositon steps through the URLs in a cycle and saves the item to its own
 * slot, so mLocalLocation must match the slot the data manager assigned.
 */
package com.gallano.customplay;

import com.gallano.util.GlobalConfig;
import com.gallano.util.LogOut;
import com.gallano.util.SharedPreferenceUtil;
import com.gallano.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomPlayItem {
	private String mName;
	private ArrayList<String> mUrls;
	private long mAddTime;
	/**
	 * Slot N of the key "customplay_item"+N; set by the data manager on load, rewrite and add.
	 */
	private int mLocalLocation;
	
	private String mCategory;
	/**
	 * Index into mUrls of the source last used; the instance initializer sets it to 0.
	 */
	private int lastPlayPositon;
	
	private CustomPlayItem(){
		
	}
	
	/**
	 * Returns null if the text is not JSON or "urls", "name" or "addtime" is missing or of the
	 * wrong type. A missing category or position leaves the defaults in place.
	 */
	public static CustomPlayItem newItem(String json){
		CustomPlayItem item=new CustomPlayItem();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			jsonObject.getJSONArray("urls");
			JSONArray jsonArray1 = jsonObject.getJSONArray("urls");
			item.setmName(jsonObject.getString("name"));
			item.setmAddTime(jsonObject.getLong("addtime"));
			
			ArrayList<String> urlList=new ArrayList<String>();
			int len=jsonArray1.length();
			for(int i=0;i<len;i++){
				urlList.add(jsonArray1.getString(i));
			}
			item.setmUrls(urlList);
		} catch (Exception e) {
			return null;
		}
		
		try {
			String mCategory = jsonObject.getString("category");
			// An empty category is not stored, so mCategory stays null.
			if(StringUtils.isNotEmpty(mCategory)){
				item.setmCategory(mCategory);
			}
		} catch (Exception e) {
		}
		
		
		try {
			int lastPlayPositon = jsonObject.getInt("lastPlayPositon");
			item.setLastPlayPositon(lastPlayPositon);
		} catch (Exception e) {
		}

		return item;
	}
	
	public String getmCategory() {
		return mCategory;
	}
	public void setmCategory(String mCategory) {
		this.mCategory = mCategory;
	}
	public int getLastPlayPositon() {
		return lastPlayPositon;
	}
	
	/**
	 * Needs a non-empty URL list. Example: with 3 URLs and position 2, the step gives 3 % 3 = 0
	 * and wraps to the first URL. The change is saved at once to the item's slot.
	 */
	public int addLastPlayPositon() {
		// 添加，并且取模
		this.lastPlayPositon += 1;
		lastPlayPositon = lastPlayPositon % mUrls.size();
		SharedPreferenceUtil.saveString(GlobalConfig.instance().getApplicationContext(), "fyzb_custom_play_data", "customplay_item" + mLocalLocation, this.toJson());
		return lastPlayPositon;
	}
	
	public void setLastPlayPositon(int lastPlayPositon) {
		this.lastPlayPositon = lastPlayPositon;
	}
	
	/**
	 * 把其他的urls都并入到当前现有的url中来</br>
	 * 不会添加重复的url；
	 */
	public void mergeUrls(List<String> urls){
		// Keeps the existing order and appends each new URL once; a null list is ignored.
		if(urls!=null){
			for(String url: urls){
				if(!mUrls.contains(url)){
					mUrls.add(url);
				}
			}
		}
	}
	
	
	{
		lastPlayPositon = 0;
	}
	
	
	public CustomPlayItem(String name,String url,long addTime){
		mName=name;
		mUrls=new ArrayList<String>();
		mUrls.add(url);
		mAddTime=addTime;
	}
	
	public CustomPlayItem(int localLocation,String name,String url,long addTime){
		mLocalLocation=localLocation;
		mName=name;
		mUrls=new ArrayList<String>();
		mUrls.add(url);
		mAddTime=addTime;
	}
	
	
	public int getmLocalLocation() {
		return mLocalLocation;
	}



	public void setmLocalLocation(int mLocalLocation) {
		this.mLocalLocation = mLocalLocation;
	}



	public String getmName() {
		return mName;
	}
	public void setmName(String mName) {
		this.mName = mName;
	}
	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<String> getmUrls() {
		return mUrls;
	}
	public void setmUrls(ArrayList<String> mUrls) {
		this.mUrls = mUrls;
	}
	public void addUrl(String url) {
		mUrls.add(url);
	}
	public long getmAddTime() {
		return mAddTime;
	}
	public void setmAddTime(long mAddTime) {
		this.mAddTime = mAddTime;
	}
	
	/**
	 * Uses the same key names newItem reads. org.json drops a key whose value is null, so a null
	 * category is simply absent from the output.
	 */
	public String toJson(){

		JSONObject obj = new JSONObject();
		try {
			 JSONArray arr = new JSONArray();
			 int len=mUrls.size();
			 for(int i = 0;i<len ;i++){
				 arr.put(i, mUrls.get(i));
			 }
			
			obj.put("name", mName);
			obj.put("category", mCategory);
			obj.put("urls",arr);
			obj.put("addtime", mAddTime);
			obj.put("lastPlayPositon", lastPlayPositon);
		} catch (Exception e) {
			LogOut.trace(e);
		}
		return obj.toString();
	}
}
