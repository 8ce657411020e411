package com.gallano.gamble.alipay;

/**
 * A recharge order from the pay server: its trade number, subject, fee in yuan, and the order
 * string's signature and notify address, which the server makes (the app holds no private key).
 */
public class AlipayOrder {

	private String tradeNo;
	private String subject;
	private String fee;
	private String sign;
	private String notifyUrl;

	public String getTradeNo() {
		return tradeNo;
	}

	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}
}
