package com.gallano.gamble;

import org.json.JSONObject;

/**
 * Result of money/newget, the daily free gold: ret (0 given, -2 enough gold already, -3 no gift
 * left today, -1234 request failed), the new balance, which gift of the day this is (number of
 * maxNumber) and the amount given (count).
 */
public class GambleGetFreeMoneyResult {

	private int ret;
	private int money;
	private int number;
	private int maxNumber;
	private int count;

	/** Null when the text is not JSON; missing keys stay 0. */
	public static GambleGetFreeMoneyResult parseJson(String result) {
		JSONObject json;
		try {
			json = new JSONObject(result);
		} catch (Exception e) {
			return null;
		}
		GambleGetFreeMoneyResult r = new GambleGetFreeMoneyResult();
		r.ret = json.optInt("ret");
		r.money = json.optInt("money");
		r.number = json.optInt("number");
		r.maxNumber = json.optInt("maxNumber");
		r.count = json.optInt("count");
		return r;
	}

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public int getMoney() {
		return money;
	}

	public int getNumber() {
		return number;
	}

	public int getMaxNumber() {
		return maxNumber;
	}

	public int getCount() {
		return count;
	}
}
