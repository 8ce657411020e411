/*
 * Turns the server's banner JSON array into banner items and keeps the last successful list for
 * the gallery in a single shared instance. parseBanner reads each object field by field, using
 * defaults for anything missing. It builds a channel item for type 0 and an ad item for type 1 or
 * 100. It replaces the stored list only when at least one item was built, so getItems returns null
 * until the first successful parse.
 */
package com.gallano.ui.Banner;

import com.gallano.util.JSONUtil;
import com.gallano.util.LogOut;
import com.gallano.util.StringUtils;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerDataManager
{
	private final static BannerDataManager helper = new BannerDataManager();
	private BannerDataManager(){
	}
	public static BannerDataManager instance() {
		return helper;
	}

	LinkedList<BannerItemInterface> mIitems;

	public LinkedList<BannerItemInterface> getItems() {
		return mIitems;
	}

	public boolean parseBanner(String jsonSting) {
		if(StringUtils.isEmpty(jsonSting))
		{
			return false;
		}
		LinkedList<BannerItemInterface> items = new LinkedList<BannerItemInterface>();
		try {
			// Input that is not a JSON array is rejected here, and the catch below turns that into
			// a false return.
			if (!JSONUtil.isValidJSONArray(jsonSting))
				throw new IllegalArgumentException("error happen While Parse banner Json");
			JSONArray jsonArray = new JSONArray(jsonSting);
			JSONObject itemObject;
			
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					// Each field has its own try block, so a missing or mistyped key leaves only
					// that field at its default. For example, an object without a 'type' key keeps
					// type 0 and becomes a channel item.
					int type=0;
					String program = "";
					String cname = "";
					String message = ""; 
					String cid = ""; 
					String imgurl = "";
					String describurl="";
					String shareurl="";
					try{
						itemObject = jsonArray.getJSONObject(i);
						
							try
							{
								program = itemObject.getString("program");
							}
							catch(Exception e)
							{
								
							}
							try
							{
								cname = itemObject.getString("cname");
							}
							catch(Exception e)
							{
								
							}
							try
							{
								message = itemObject.getString("message");
							}
							catch(Exception e)
							{
								
							}
							//是否为广告
							try
							{
								type = itemObject.getInt("type");
							}
							catch(Exception e)
							{
								
							}
							try
							{
								cid = itemObject.getString("cid");
							}
							catch(Exception e)
							{
								
							}
							//图片链接
							try
							{
								imgurl = itemObject.getString("imgurl");
							}
							catch(Exception e)
							{
								
							}
							try
							{
								describurl = itemObject.getString("describurl");
							}
							catch(Exception e)
							{
								
							}
							try
							{
								// When 'activityurl' is present, it overrides the value read from
								// 'describurl'.
								describurl = itemObject.getString("activityurl");
							}
							catch(Exception e)
							{
								
							}
							try
							{
								shareurl = itemObject.getString("shareurl");
							}
							catch(Exception e)
							{
								
							}
							if(imgurl==null)
								continue;
							// Objects with any other type value are skipped without an error.
							if(type==0)
							{
								BannerChannelItem item=new BannerChannelItem(program, cname, cid, message, imgurl);
								items.add(item);
							}
							else if(type==1||type==100)
							{
								BannerAdItem item=new BannerAdItem(type,program, cname, cid, message, imgurl,describurl,shareurl);
								items.add(item);
							}
					}catch(Exception ex)
					{
						LogOut.trace("\u4e0d\u5fcd\u76f4\u89c6  ", ex);
						
						continue;
					}
				}
			}
			
		} catch (Exception ex) {
			LogOut.trace("Error while Parse banner Json", ex);
			return false;
		}
		// When no usable item was built, the method returns false and mIitems keeps its previous
		// list.
		if (items.size() == 0)
		{
			BannerAdItem item=new BannerAdItem(1,"加载失败", "", "", "", " ", "","");
			items.add(item);
			return false;
		} 
		else 
		{
			this.mIitems = items;
		}
		return true;
	}
}
