package com.gallano.gamble.alipay;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One recharge order of the user (admins/userpayjson): its number, time, gold, price in yuan and
 * whether it was paid (alipayStatus) and credited (gameStatus), each "no" when not.
 */
public class FyzbPayRecord {

	private String orderNum;
	private String payTime;
	private String goldNum;
	private String money;
	private String alipayStatus;
	private String gameStatus;

	/** Never null: an answer that is not a JSON array gives an empty list. */
	public static LinkedList<FyzbPayRecord> parsePayRecords(String json) {
		LinkedList<FyzbPayRecord> list = new LinkedList<FyzbPayRecord>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				FyzbPayRecord r = new FyzbPayRecord();
				r.orderNum = o.getString("orderNum");
				r.payTime = o.optString("payTime");
				r.goldNum = o.optString("goldNum");
				r.money = o.getString("money");
				r.alipayStatus = o.optString("alipayStatus", "no");
				r.gameStatus = o.optString("gameStatus", "no");
				list.add(r);
			}
		} catch (Exception e) {
		}
		return list;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public String getPayTime() {
		return payTime;
	}

	public String getGoldNum() {
		return goldNum;
	}

	public String getMoney() {
		return money;
	}

	public String getAlipayStatus() {
		return alipayStatus;
	}

	public String getGameStatus() {
		return gameStatus;
	}
}
