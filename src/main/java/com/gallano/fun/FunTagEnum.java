/*
 * Turns a tag string into one of the tag constants by comparing it with the constant names,
 * returning UNKNOWN for empty or unmatched input.
 */
package com.gallano.fun;

import com.gallano.util.StringUtils;

public enum FunTagEnum {
	/**
	 * 未知类型
	 */
	UNKNOWN(-1),
	XXX(1),
	POPU(2),
	/**
	 * 附近
	 */
	NEARBY(3),
	/**
	 * 随机
	 */
	RANDOM(4),
	/**
	 * 摇一摇活动
	 */
	ACTIVITY(5)
	;
	private int tagID;
	
	FunTagEnum(int id){
		this.tagID = id;
	}
	
	
	public static FunTagEnum createEnum(String tag){
		if ( StringUtils.isEmpty(tag) ){
			return UNKNOWN;
		}
		
		// Uppercasing first lets "nearby" or "Nearby" match NEARBY.
		tag = tag.toUpperCase();
		if ( tag.equals(XXX.name()) ){
			return XXX;
		}
		
		if ( tag.equals(POPU.name()) ){
			return POPU;
		}
		
		if ( tag.equals(NEARBY.name()) ){
			return NEARBY;
		}
		
		if ( tag.equals(RANDOM.name()) ){
			return RANDOM;
		}
		
		if ( tag.equals(ACTIVITY.name()) ){
			return ACTIVITY;
		}
		
		return UNKNOWN;
	}
}
