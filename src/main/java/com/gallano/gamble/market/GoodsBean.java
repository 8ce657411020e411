package com.gallano.gamble.market;

/**
 * One good of the market: its price in cash coupons, how it is paid out (paytype phone, alipay or
 * goldmine) and, for gold, the gold given (realPrice).
 */
public class GoodsBean {

	private String id;
	private String goodname;
	private String price;
	private String payType;
	private String realPrice;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGoodname() {
		return goodname;
	}

	public void setGoodname(String goodname) {
		this.goodname = goodname;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getRealPrice() {
		return realPrice;
	}

	public void setRealPrice(String realPrice) {
		this.realPrice = realPrice;
	}
}
