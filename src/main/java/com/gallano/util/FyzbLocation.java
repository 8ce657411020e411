package com.gallano.util;

import java.net.URLEncoder;

public class FyzbLocation {
	/**
	 * Replaces a null province, city or street so toCookie always has text to encode. addr gets no
	 * such default.
	 */
	static final String NULL_TAG = "no";
	private double latitude;//纬度
	private double longitude;//经度
	private String province;//省份
	private String city;//城市
	private String street;//街道
	private String addr;//详细地址
	
	
	public FyzbLocation(double latitude, double longitude, String province,
			String city, String street, String addr) {
		this.latitude = latitude;//纬度
		this.longitude = longitude;//经度
		this.addr = addr;
		this.province = (province == null)?NULL_TAG:province;
		this.city = (city == null)?NULL_TAG:city;
		this.street = (street == null)?NULL_TAG:street;
	}


	/**
	 * @return the latitude
	 */
	public double getLatitude() {
		return latitude;
	}


	/**
	 * @param latitude the latitude to set
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}


	/**
	 * @return the longitude
	 */
	public double getLongitude() {
		return longitude;
	}


	/**
	 * @param longitude the longitude to set
	 */
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}


	/**
	 * @return the province
	 */
	public String getProvince() {
		return province;
	}


	/**
	 * @param province the province to set
	 */
	public void setProvince(String province) {
		this.province = (province == null)?NULL_TAG:province;
	}


	/**
	 * @return the city
	 */
	public String getCity() {
		return city;
	}


	/**
	 * @param city the city to set
	 */
	public void setCity(String city) {
		this.city = (city == null)?NULL_TAG:city;
	}


	/**
	 * @return the street
	 */
	public String getStreet() {
		return street;
	}


	/**
	 * @param street the street to set
	 */
	public void setStreet(String street) {
		this.street = (street == null)?NULL_TAG:street;
	}


	/**
	 * @return the addr
	 */
	public String getAddr() {
		return addr;
	}
	@Override
	public String toString() {
		// May return null, because addr is never defaulted.
		return addr;
	}
	/**
	 * Builds "jd=<longitude>;wd=<latitude>;pro=..;city=..;str=.." with names URL-encoded as UTF-8,
	 * e.g. "jd=116.4;wd=39.9;pro=...". If encoding fails, only the two coordinates are sent.
	 */
	public String toCookie(){
		String result;
		try {
			result = "jd="+this.longitude+";wd="+this.latitude+";pro="+URLEncoder.encode(this.province,"UTF-8")+";city="+URLEncoder.encode(this.city, "UTF-8")+";str="+URLEncoder.encode(this.street, "UTF-8");
		} catch (Exception e) {
			result = "jd="+this.longitude+";wd="+this.latitude;
		}
		return result;
	}
}
