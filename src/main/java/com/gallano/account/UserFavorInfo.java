/*
 * Holds a user's profile fields (name, avatar url, money, bindings, gender, location, signature,
 * like/hate flags) and builds an instance from a JSON string. The parser reads only the signature
 * key. Every other field keeps its default unless it is set through the setters or the full
 * constructor.
 */
package com.gallano.account;

import com.gallano.util.StringUtils;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFavorInfo {
	private String status;
	private String uid;
	private String figureurl;
	private String uname;
	private String money;
	/**
	 * bind starts as an empty LinkedHashMap, which keeps insertion order. The full constructor and
	 * setBind replace it with whatever map they are given.
	 */
	private LinkedHashMap<String, String> bind=new LinkedHashMap<String, String>();
	private int gender;
	private String loved;
	private String location;
	private String signature;
	private long last_login_time;
	private int lastGetMoney;
	private boolean like;
	private boolean hate;
	
	/**
	 * Leaves every field at its default: null strings, zero numbers, false flags and the empty
	 * bind map.
	 */
	public UserFavorInfo() {
		super();
	}
	
	/**
	 * Assigns each argument to its field as given, with no checks. The bind map is stored by
	 * reference.
	 */
	public UserFavorInfo(String status, String uid, String figureurl,
			String uname, String money, LinkedHashMap<String, String> bind,
			int gender, String loved, String location, String signature,
			long last_login_time, int lastGetMoney, boolean like, boolean hate) {
		super();
		this.status = status;
		this.uid = uid;
		this.figureurl = figureurl;
		this.uname = uname;
		this.money = money;
		this.bind = bind;
		this.gender = gender;
		this.loved = loved;
		this.location = location;
		this.signature = signature;
		this.last_login_time = last_login_time;
		this.lastGetMoney = lastGetMoney;
		this.like = like;
		this.hate = hate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getFigureurl() {
		return figureurl;
	}

	public void setFigureurl(String figureurl) {
		this.figureurl = figureurl;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public LinkedHashMap<String, String> getBind() {
		return bind;
	}

	public void setBind(LinkedHashMap<String, String> bind) {
		this.bind = bind;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getLoved() {
		return loved;
	}

	public void setLoved(String loved) {
		this.loved = loved;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public long getLast_login_time() {
		return last_login_time;
	}

	public void setLast_login_time(long last_login_time) {
		this.last_login_time = last_login_time;
	}

	public int getLastGetMoney() {
		return lastGetMoney;
	}

	public void setLastGetMoney(int lastGetMoney) {
		this.lastGetMoney = lastGetMoney;
	}

	public boolean isLike() {
		return like;
	}

	public void setLike(boolean like) {
		this.like = like;
	}

	public boolean isHate() {
		return hate;
	}

	public void setHate(boolean hate) {
		this.hate = hate;
	}

	/**
	 * Returns null when StringUtils.isNotEmpty rejects the input. Otherwise it returns a new
	 * object whose only parsed field is signature. Malformed JSON is caught silently, so the
	 * caller gets an all-default object rather than null.
	 */
	public static UserFavorInfo parseUserFavorInfo(String ret) {
		UserFavorInfo info = new UserFavorInfo();
		if(StringUtils.isNotEmpty(ret)){
			try {
				JSONObject jso = new JSONObject(ret);			
				// isNull is true both when the key is absent and when it holds JSON null. In
				// either case the signature becomes a fixed placeholder text instead of the string
				// "null".
				if(jso.isNull("signature")){
					info.setSignature("这个人很懒,什么也没留下..");
				}else{
					// optString turns a non-string value into text; for example, a number 5
					// becomes "5".
					info.setSignature(jso.optString("signature"));
				}
			} catch (JSONException e) {
			}
		}else{
			info = null;
		}
		return info;
	}

	@Override
	public String toString() {
		// Prints every field for logging; the bind map appears through its own toString.
		return "UserFavorInfo [status=" + status + ", uid=" + uid
				+ ", figureurl=" + figureurl + ", uname=" + uname + ", money="
				+ money + ", bind=" + bind + ", gender=" + gender + ", loved="
				+ loved + ", location=" + location + ", signature=" + signature
				+ ", last_login_time=" + last_login_time + ", lastGetMoney="
				+ lastGetMoney + ", like=" + like + ", hate=" + hate + "]";
	}
	
	
}
