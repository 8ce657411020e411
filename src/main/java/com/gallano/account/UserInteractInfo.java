/*
 * Carries a user's money, betting, lottery, score and sign-in figures, and parses them from a JSON
 * object string. ParseInteractJson reads each key in its own try block, so a missing or mistyped
 * key only logs a trace and leaves that field at its default. Empty or non-object input returns
 * null instead. getMoney depends on the shared login state in GlobalConfig: while logged out it
 * reports 100 whatever was parsed.
 */
package com.gallano.account;

import com.gallano.util.GlobalConfig;
import com.gallano.util.JSONUtil;
import com.gallano.util.LogOut;
import com.gallano.util.StringUtils;

import org.json.JSONObject;

public class UserInteractInfo {
	private String uid ;
	/**
	 * This value is held as a long here, whereas UserFavorInfo keeps lastGetMoney as an int.
	 */
	private long lastGetMoney;
	private int money;
	private int allGet;
	private int allPayNumber;
	private int winPayNumber;
	private int payIncome;
	private int betIncome;
	private int status;
	private long ctime;
	
	private long lastLotteryTime;
	private boolean betUser;
	private int pay;
	private int tickets = 0;
	private int score;
	private int show;
	private boolean sign;
	private long sendGoldHonorExpire;
	private long serverTime;
	
	
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public long getLastGetMoney() {
		return lastGetMoney;
	}
	public void setLastGetMoney(long lastGetMoney) {
		this.lastGetMoney = lastGetMoney;
	}
	public int getMoney() {
		// Returns 100 instead of the stored money whenever the global UserInfo is not logged in.
		// For example, a parsed money of 250 with yid "0" reads as 100, while setMoney still keeps
		// 250.
		return (GlobalConfig.instance().getUserInfo().checkLogin()) ? money : 100;
	}
	public void setMoney(int money) {
		this.money = money;
	}
	public int getAllGet() {
		return allGet;
	}
	public void setAllGet(int allGet) {
		this.allGet = allGet;
	}
	public int getAllPayNumber() {
		return allPayNumber;
	}
	public void setAllPayNumber(int allPayNumber) {
		this.allPayNumber = allPayNumber;
	}
	public int getWinPayNumber() {
		return winPayNumber;
	}
	public void setWinPayNumber(int winPayNumber) {
		this.winPayNumber = winPayNumber;
	}
	public int getPayIncome() {
		return payIncome;
	}
	public void setPayIncome(int payIncome) {
		this.payIncome = payIncome;
	}
	public int getBetIncome() {
		return betIncome;
	}
	public void setBetIncome(int betIncome) {
		this.betIncome = betIncome;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public long getCtime() {
		return ctime;
	}
	public void setCtime(long ctime) {
		this.ctime = ctime;
	}
	public long getLastLotteryTime() {
		return lastLotteryTime;
	}
	public void setLastLotteryTime(long lastLotteryTime) {
		this.lastLotteryTime = lastLotteryTime;
	}
	public boolean isBetUser() {
		return betUser;
	}
	public void setBetUser(boolean betUser) {
		this.betUser = betUser;
	}
	public int getPay() {
		return pay;
	}
	public void setPay(int pay) {
		this.pay = pay;
	}
	
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	
	public int getShow() {
		return show;
	}
	public void setShow(int show) {
		this.show = show;
	}
	
	
	public long getSendGoldHonorExpire() {
		return sendGoldHonorExpire;
	}
	public void setSendGoldHonorExpire(long sendGoldHonorExpire) {
		this.sendGoldHonorExpire = sendGoldHonorExpire;
	}
	
	public long getServerTime() {
		return serverTime;
	}
	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}
	public int getTickets() {
		return tickets;
	}
	public void setTickets(int tickets) {
		this.tickets = tickets;
	}
	public boolean isSign() {
		return sign;
	}
	public void setSign(boolean sign) {
		this.sign = sign;
	}
	@Override
	public String toString() {
		// Fields appear in declaration order with ";" separators; sign is not included.
		return "uid=" + (uid == null ? "null" : uid)
				+ ";lastGetMoney=" + lastGetMoney
				+ ";money=" + money
				+ ";allGet=" + allGet
				+ ";allPayNumber=" + allPayNumber
				+ ";winPayNumber=" + winPayNumber
				+ ";payIncome=" + payIncome
				+ ";betIncome=" + betIncome
				+ ";status=" + status
				+ ";ctime=" + ctime
				+ ";lastLotteryTime=" + lastLotteryTime
				+ ";betUser=" + betUser
				+ ";pay=" + pay
				+ ";score=" + score
				+ ";show=" + show
				+ ";sendGoldHonorExpire=" +sendGoldHonorExpire
				+ ";serverTime=" + serverTime
				+ ";tickets=" + tickets;
	}
	public static UserInteractInfo ParseInteractJson(String jsonSting) {
		// Input that StringUtils.isEmpty reports as empty returns null before any object is built.
		if (StringUtils.isEmpty(jsonSting)) {
			return null;
		}
		UserInteractInfo interactInfo = new UserInteractInfo();
		
		try {
			JSONObject tmpJson;
			// Only text that JSONUtil accepts as a JSON object is parsed. Anything else returns
			// null rather than an all-default object.
			if (JSONUtil.isValidJSONObject(jsonSting)) {
				tmpJson = new JSONObject(jsonSting);
			} else {
				return null;
			}
			
			// Each key gets its own try block so one bad value cannot stop the rest. For example,
			// {"money":"x","status":2} leaves money at 0 and still sets status to 2.
			try {
				// The server's _id key supplies uid.
				interactInfo.setUid(tmpJson.getString("_id"));
			} catch (Exception e) {
				LogOut.trace("Parse hotwords:can`t get _id field");
			}
			
			try {
				// Besides JSON numbers, getLong also accepts numeric strings, so "1500" yields
				// 1500.
				interactInfo.setLastGetMoney(tmpJson.getLong("lastGetMoney"));
			} catch (Exception e) {
				LogOut.trace("Parse hotwords:can`t get lastGetMoney field");
			}
			try {
				interactInfo.setMoney(tmpJson.getInt("money"));
			} catch (Exception e) {
				LogOut.trace("Parse hotwords:can`t get money field");
			}
			try {
				interactInfo.setAllGet(tmpJson.getInt("allGet"));
			} catch (Exception e) {
				LogOut.trace("Parse hotwords:can`t get allGet field");
			}
			try {
				interactInfo.setAllPayNumber(tmpJson.getInt("allPayNumber"));
			} catch (Exception e) {
				LogOut.trace("Parse hotwords:can`t get allPayNumber field");
			}
			try {
				interactInfo.setWinPayNumber(tmpJson.getInt("winPayNumber"));
			} catch (Exception e) {
				LogOut.trace("Parse hotwords:can`t get winPayNumber field");
			}
			try {
				interactInfo.setPayIncome(tmpJson.getInt("payIncome"));
			} catch (Exception e) {
				LogOut.trace("Parse hotwords:can`t get payIncome field");
			}
			try {
				interactInfo.setBetIncome(tmpJson.getInt("betIncome"));
			} catch (Exception e) {
				LogOut.trace("Parse hotwords:can`t get betIncome field");
			}
			try {
				interactInfo.setStatus(tmpJson.getInt("status"));
			} catch (Exception e) {
				LogOut.trace("Parse hotwords:can`t get status field");
			}
			try {
				interactInfo.setCtime(tmpJson.getLong("ctime"));
			} catch (Exception e) {
				LogOut.trace("Parse hotwords:can`t get ctime field");
			}
			try {
				interactInfo.setLastLotteryTime(tmpJson.getLong("lastLotteryTime"));
			} catch (Exception e) {
				LogOut.trace("Parse hotwords:can`t get lastLotteryTime field");
			}
			try {
				// Besides JSON booleans, getBoolean also accepts the strings "true" and "false".
				interactInfo.setBetUser(tmpJson.getBoolean("betUser"));
			} catch (Exception e) {
				LogOut.trace("Parse hotwords:can`t get betUser field");
			}
			try {
				interactInfo.setPay(tmpJson.getInt("pay"));
			} catch (Exception e) {
				LogOut.trace("Parse hotwords:can`t get pay field");
			}
			try {
				interactInfo.setScore(tmpJson.getInt("score"));
			} catch (Exception e) {
				LogOut.trace("Parse hotwords:can`t get pay field");
			}
			try {
				interactInfo.setShow(tmpJson.getInt ("show"));
			} catch (Exception e) {
				LogOut.trace("Parse hotwords:can`t get show field");
			}
			try {
				interactInfo.setSendGoldHonorExpire(tmpJson.getLong("sendGoldHonorExpire"));
			} catch (Exception e) {
				LogOut.trace("Parse hotwords:can`t get sendGoldHonorExpire field");
			}
			try {
				// serverTime is stored exactly as received; nothing here compares it with the
				// device clock.
				interactInfo.setServerTime(tmpJson.getLong("serverTime"));
			} catch (Exception e) {
				LogOut.trace("Parse hotwords:can`t get serverTimea field");
			}
			try {
				interactInfo.setScore(tmpJson.getInt("score"));
			} catch (Exception e) {
				LogOut.trace("Parse hotwords:can`t get pay field");
			}
			try {
				interactInfo.setTickets(tmpJson.getInt("tickets"));
			} catch (Exception e) {
				LogOut.trace("Parse hotwords:can`t get tickets  field");
			}
			
			try {
				interactInfo.setSign(tmpJson.getBoolean("sign"));
			} catch (Exception e) {
				LogOut.trace("Parse hotwords:can`t get tickets  field");
			}

		} catch (Exception e) {
			LogOut.trace("Error while Parse Interact Json", e);
			interactInfo = null;
		}
		
		return interactInfo;
	}
}
