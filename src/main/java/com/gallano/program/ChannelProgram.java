/*
 * Holds one channel program entry: channel id, title and start time, plus booking, expiry and
 * alarm-count values. The start time arrives as Unix seconds in a string, and all three
 * constructors pass it to setUnixTime (the no-argument one passes the current clock), which
 * derives the Date and three display strings. Equality and hashing use only cid, date and program,
 * so entries with the same channel, instant and title match even when their display strings or
 * flags differ.
 */
package com.gallano.program;

import com.gallano.util.StringUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ChannelProgram {
	private String cid = "";
	private String time = "";
	private String day = "";
	private String program = "";
	private Date date = null;
	private boolean isPreengaged = false;
	private long expireTime;
	private int playbillAlarmCount;
	/**
	 * 24小时制的时间 
	 */
	private String time_24_hour;

	public ChannelProgram() {
		// Current time in whole seconds; milliseconds are dropped, so 12345 ms becomes "12" and
		// then a Date at 12000 ms.
		this.setUnixTime(String.valueOf(new Date().getTime() / 1000));
	}
	
	public ChannelProgram(String time, String program) {
		setUnixTime(time);
		this.program = program;
	}

	public ChannelProgram(String time, String program, String cid) {
		setUnixTime(time);
		this.program = program;
		this.cid = cid;
	}

	public String getProgram() {
		return program;
	}

	public void setProgram(String program) {
		this.program = program;
	}

	public boolean isPreengaged() {
		return isPreengaged;
	}

	public void setPreengaged(boolean isPreengaged) {
		this.isPreengaged = isPreengaged;
	}

	/**
	 * Seconds are multiplied by 1000 for Date; "90" gives 90000 ms, which in a UTC default time
	 * zone formats as "00:01". When StringUtils.isEmpty reports the input empty, nothing changes,
	 * and non-numeric text throws NumberFormatException from Long.valueOf.
	 */
	public void setUnixTime(String unix) {
		if (!StringUtils.isEmpty(unix)) {
			long time = Long.valueOf(unix) * 1000L;
			date = new Date(time);
			SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
			time_24_hour = sdf2.format(date);
			@SuppressWarnings("unused")
			Calendar calendar = Calendar.getInstance();
			// day and time use short Chinese-locale formats in the default time zone, while
			// time_24_hour above uses a fixed HH:mm pattern.
			DateFormat ddf = DateFormat.getDateInstance(DateFormat.SHORT,
					Locale.CHINESE);
			DateFormat dtf = DateFormat.getTimeInstance(DateFormat.SHORT,
					Locale.CHINESE);
			day = ddf.format(date);
			this.time = dtf.format(date);
		}
	}
	public String getTime24Hour(){
		return time_24_hour;
	}

	/**
	 * Overwrites display text only; date and time_24_hour keep what setUnixTime set, so the two
	 * can drift apart.
	 */
	public void setTime(String time) {
		this.time = time;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getTime() {
		return time;
	}

	public String getDay() {
		return day;
	}

	public Date getDate() {
		return date;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	public int getPlaybillAlarmCount() {
		return playbillAlarmCount;
	}

	public void setPlaybillAlarmCount(int playbillAlarmCount) {
		this.playbillAlarmCount = playbillAlarmCount;
	}

	/**
	 * Mixes the same three fields that equals compares, using the usual multiplier of 31, with
	 * null counting as 0.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((cid == null) ? 0 : cid.hashCode());
		result = prime * result + ((date == null) ? 0 : date.hashCode());
		result = prime * result + ((program == null) ? 0 : program.hashCode());
		return result;
	}

	/**
	 * Each field matches when both sides are null or both are equal; time, day, booking, expiry
	 * and alarm values are not compared.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		ChannelProgram other = (ChannelProgram) obj;
		if (cid == null) {
			if (other.cid != null)
				return false;
		} else if (!cid.equals(other.cid))
			return false;
		if (date == null) {
			if (other.date != null)
				return false;
		} else if (!date.equals(other.date))
			return false;
		if (program == null) {
			if (other.program != null)
				return false;
		} else if (!program.equals(other.program))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "ChannelProgram [cid=" + cid + ", time=" + time + ", day=" + day
				+ ", program=" + program + ", date=" + date + ", expireTime="
				+ expireTime + "]";
	}

}
