package com.gallano.gamble.market;

import java.util.List;

/**
 * The market's front page: the shop's owner, description and QQ, and the goods on sale.
 */
public class MarketBean {

	private String uid;
	private String figurl;
	private String uname;
	private String description;
	private String qq;
	private List<GoodsBean> goods;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getFigurl() {
		return figurl;
	}

	public void setFigurl(String figurl) {
		this.figurl = figurl;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public List<GoodsBean> getGoods() {
		return goods;
	}

	public void setGoods(List<GoodsBean> goods) {
		this.goods = goods;
	}
}
