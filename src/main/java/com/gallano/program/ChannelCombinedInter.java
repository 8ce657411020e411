/*
 * Describes one member channel of a combined channel; its fields start non-null.
 */
package com.gallano.program;

public class ChannelCombinedInter {
	public String _id = "";
	public String cname = "";
	public String imageUrl = "";
	public String uid = "";
	public String uname = "匿名";
}
