package com.gallano.gamble.alipay;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Reads the pay server's answers and builds the order string the Alipay app is given.
 */
public class AlipayUtils {

	private static AlipayUtils instance;

	/** Gold per yuan from util/rateconf ({"ratio":1000}); 0 until read. */
	private int ratio;

	public static synchronized AlipayUtils instance() {
		if (instance == null) {
			instance = new AlipayUtils();
		}
		return instance;
	}

	public void parseRatio(String json) {
		try {
			ratio = new JSONObject(json).getInt("ratio");
		} catch (Exception e) {
		}
	}

	/**
	 * The order of pay/createorder or pay/getordersign ({tradeno, subject, fee, sign, notify_url}).
	 * Never null: an answer that does not parse gives an order with empty fields.
	 */
	public AlipayOrder parseAlipayOrder(String json) {
		AlipayOrder order = new AlipayOrder();
		try {
			JSONObject o = new JSONObject(json);
			order.setTradeNo(o.optString("tradeno"));
			order.setSubject(o.optString("subject"));
			order.setFee(o.optString("fee"));
			order.setSign(o.optString("sign"));
			order.setNotifyUrl(o.optString("notify_url"));
		} catch (Exception e) {
		}
		return order;
	}

	/** The signed order string: the order's fields, then sign="..."&sign_type="RSA". */
	public String getNewOrderInfo(AlipayOrder order) throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"").append(Keys.DEFAULT_PARTNER);
		sb.append("\"&seller_id=\"").append(Keys.DEFAULT_SELLER);
		sb.append("\"&out_trade_no=\"").append(order.getTradeNo());
		sb.append("\"&subject=\"").append(order.getSubject());
		sb.append("\"&body=\"").append(order.getSubject());
		sb.append("\"&total_fee=\"").append(order.getFee());
		sb.append("\"&notify_url=\"").append(URLEncoder.encode(order.getNotifyUrl(), "UTF-8"));
		sb.append("\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"");
		sb.append("&sign=\"").append(URLEncoder.encode(order.getSign(), "UTF-8"));
		sb.append("\"&sign_type=\"RSA\"");
		return sb.toString();
	}
}
