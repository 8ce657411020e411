/*
 * Plain data holder for one purchase record. MarketGoodsDateManger.getBuyHosity creates one per
 * element of the JSON array and fills each field from the key of the same name, keeping ctime as a
 * long and isSend as a Boolean.
 */
package com.gallano.gamble.market;

public class BuyHosityBean {
	private String _id;
	private Boolean isSend;
	private long ctime;
	private String contact;
	private String price;
	private String relprice;
	private String paytype;
	/**
	 * Kept as text, unlike isSend, because the parser reads it with getString.
	 */
	private String isRecevie;
	public String get_id() {
		return _id;
	}
	public void set_id(String _id) {
		this._id = _id;
	}
	public Boolean getIsSend() {
		return isSend;
	}
	public void setIsSend(Boolean isSend) {
		this.isSend = isSend;
	}
	public long getCtime() {
		return ctime;
	}
	public void setCtime(long ctime) {
		this.ctime = ctime;
	}
	public String getContact() {
		return contact;
	}
	public void setContact(String contact) {
		this.contact = contact;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getRelprice() {
		return relprice;
	}
	public void setRelprice(String relprice) {
		this.relprice = relprice;
	}
	public String getPaytype() {
		return paytype;
	}
	public void setPaytype(String paytype) {
		this.paytype = paytype;
	}
	public String getIsRecevie() {
		return isRecevie;
	}
	public void setIsRecevie(String isRecevie) {
		this.isRecevie = isRecevie;
	}
}
