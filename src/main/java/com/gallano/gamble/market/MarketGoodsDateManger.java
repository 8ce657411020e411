/*
 * Parses the mall's JSON responses into beans and keeps a persisted first-visit flag. A lazily
 * created singleton reads the flag from shared preferences when it is constructed, and
 * setFirstEnter writes it back only when it changes. The two static parsers do not use the
 * instance. getMarketGoods builds a MarketBean from the first element of an array. getBuyHosity
 * builds purchase records into a static list that is shared across calls and is returned even when
 * parsing fails.
 */
package com.gallano.gamble.market;

import com.gallano.util.GlobalConfig;
import com.gallano.util.JSONUtil;
import com.gallano.util.LogOut;
import com.gallano.util.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：商城数据处理类
 */
public class MarketGoodsDateManger {
	private static MarketGoodsDateManger instance;
	private boolean isFirstLaunch = false;
	/**
	 * Shared across getBuyHosity calls. Invalid input leaves it as it was, so a failed parse
	 * returns the previous result, or null before the first successful parse.
	 */
	private static List<BuyHosityBean> buyHosityList;
	 // 获取单例实例
    public static MarketGoodsDateManger getInstance() {
        if (instance == null) {
            instance = new MarketGoodsDateManger();
        }
        return instance;
    }
    
    public MarketGoodsDateManger(){
    	init();
    }
    
	public void init() {
		// Defaults to true when the key was never saved, so the first launch reports a first
		// enter.
		isFirstLaunch = SharedPreferenceUtil.getBoolean(GlobalConfig.instance()
				.getApplicationContext(), "market", "key_market_is_first_enter",
				true);
	}

	
	public boolean isFirstEnter(){
		return isFirstLaunch;
	}
	public void setFirstEnter(boolean isfirst){
		// Skips the preferences write when the value is unchanged.
		if(isFirstLaunch!=isfirst){
			isFirstLaunch=isfirst;
			SharedPreferenceUtil.saveBoolean(GlobalConfig.instance()
					.getApplicationContext(), "market", "key_market_is_first_enter",
					isfirst);
		}
	}
	
	

	/**
	 * 解析商城首页数据
	 * 
	 * @param baseJsonArray
	 */
	public static MarketBean getMarketGoods(String baseJsonArray) {

		JSONArray jsonArray = null;
		JSONObject jsonObject = null;

		List<GoodsBean> goodsList = null;
		GoodsBean goodsBean = null;
		MarketBean object = null;
		String id = "", figurl = "", uname = "", description = "", qq = "", goodsid = "", goodname = "", price = "", payType = "", realPrice = "";

		try {
			if (JSONUtil.isValidJSONArray(baseJsonArray)) {
				jsonArray = new JSONArray(baseJsonArray);
				if (jsonArray != null) {
					// An empty array leaves object null, and the method then returns null after
					// logging.
					if (jsonArray.length() > 0) {
						try {
							 object = new MarketBean();
								// Only the first element is read; it holds the user fields and the
								// goods array. A missing key jumps to the inner catch. That leaves
								// a MarketBean with only the fields set before the failure, and
								// with the goods parsed so far, or none if the failure came before
								// the goods list was created.
								jsonObject = jsonArray.getJSONObject(0);
								id = jsonObject.getString("uid");
								figurl = jsonObject.getString("figurl");
								uname = jsonObject.getString("uname");
								description = jsonObject.getString("description");
								qq = jsonObject.getString("qq");
									object.setUid(id);
									object.setFigurl(figurl);
									object.setUname(uname);
									object.setDescription(description);
									object.setQq(qq);

								goodsList = new ArrayList<GoodsBean>();
								JSONArray goodsArray = jsonObject
										.getJSONArray("goods");

								for (int j = 0; j < goodsArray.length(); j++) {
									goodsBean = new GoodsBean();
									jsonObject = goodsArray.getJSONObject(j);
									goodsid = jsonObject.getString("id");
									goodname = jsonObject.getString("goodname");
									price = jsonObject.getString("price");
									payType = jsonObject.getString("paytype");
									realPrice = jsonObject
											.getString("realPrice");
									goodsBean.setId(goodsid);
									goodsBean.setGoodname(goodname);
									goodsBean.setPrice(price);
									goodsBean.setPayType(payType);
									goodsBean.setRealPrice(realPrice);
									goodsList.add(goodsBean);
								}

							

						} catch (Exception e) {
							LogOut.trace("不忍直视  ", e);
						}
					}
					object.setGoods(goodsList);

				}
			} else {
				// Thrown only to reach the outer catch, which logs it, so invalid input yields
				// null rather than an exception.
				throw new IllegalArgumentException(
						"error happen when udpate products data");
			}
		} catch (Exception e) {
			LogOut.trace("Error while update channel type", e);
		}

		return object;

	}
	
	/**
	 * 解析购买记录列表
	 * 
	 * @param baseJsonArray
	 */
	public static List<BuyHosityBean> getBuyHosity(String baseJsonArray) {

		JSONArray jsonArray = null;
		JSONObject jsonObject = null;
		BuyHosityBean buyHosityBean = null;
		try {
			if (JSONUtil.isValidJSONArray(baseJsonArray)) {
				jsonArray = new JSONArray(baseJsonArray);
				if (jsonArray != null) {
					try {
						// Replaced with a fresh list on every valid input, so earlier results are
						// dropped, not merged. A missing or mistyped key stops the loop and keeps
						// the records parsed before it.
						buyHosityList=new ArrayList<BuyHosityBean>();
						for (int j = 0; j < jsonArray.length(); j++) {
							buyHosityBean = new BuyHosityBean();
							jsonObject = jsonArray.getJSONObject(j);
							buyHosityBean.set_id(jsonObject.getString("_id"));
							buyHosityBean.setIsSend(jsonObject.getBoolean("isSend"));
							buyHosityBean.setCtime(jsonObject.getLong("ctime"));
							buyHosityBean.setContact(jsonObject.getString("contact"));
							buyHosityBean.setPrice(jsonObject.getString("price"));
							buyHosityBean.setRelprice(jsonObject
									.getString("relprice"));
							buyHosityBean.setPaytype(jsonObject.getString("paytype"));
							buyHosityBean.setIsRecevie(jsonObject.getString("isRecevie"));
							buyHosityList.add(buyHosityBean);
						}
					} catch (Exception e) {
						LogOut.trace("不忍直视  ", e);
					}

				}
			} else {
				throw new IllegalArgumentException(
						"error happen when udpate products data");
			}
		} catch (Exception e) {
			LogOut.trace("Error while update channel type", e);
		}
		return buyHosityList;

	}
}
