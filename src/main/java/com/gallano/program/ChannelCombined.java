/*
 * Holds a combined channel's id, titles, channel ids and member channels; every field starts
 * non-null.
 */
package com.gallano.program;

import java.util.ArrayList;

public class ChannelCombined {
	public String _id = "";
	public String titleUp = "";
	public String titleDown = "";
	public String[] cids = new String[0];
	public String titleShow = "";
	public ArrayList<ChannelCombinedInter> realChannels = new ArrayList<ChannelCombinedInter>();
}
