package com.list.cls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A channel row of the AIR lists. toJson and fromJson carry every field (history stores it so).
 */
public class Product {
	private String productID;
	private String productImgPath;
	private String productName;
	private String cid;
	private String prog;
	private String online;

	public String toJson() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("productID", productID);
		map.put("productImgPath", productImgPath);
		map.put("productName", productName);
		map.put("cid", cid);
		map.put("prog", prog);
		map.put("online", online);
		return new JSONObject(map).toString();
	}

	public static Product fromJson(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		Product product = new Product();
		product.productID = obj.isNull("productID") ? null : obj.optString("productID");
		product.productImgPath = obj.isNull("productImgPath") ? null : obj.optString("productImgPath");
		product.productName = obj.isNull("productName") ? null : obj.optString("productName");
		product.cid = obj.isNull("cid") ? null : obj.optString("cid");
		product.prog = obj.isNull("prog") ? null : obj.optString("prog");
		product.online = obj.isNull("online") ? null : obj.optString("online");
		return product;
	}

	public String getProductID() {
		return productID;
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}

	public String getProductImgPath() {
		return productImgPath;
	}

	public void setProductImgPath(String productImgPath) {
		this.productImgPath = productImgPath;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getProg() {
		return prog;
	}

	public void setProg(String prog) {
		this.prog = prog;
	}

	public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
	}
}
