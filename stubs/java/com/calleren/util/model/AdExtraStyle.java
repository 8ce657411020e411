/* Stand-in for the AdView mediation SDK's config "extra" (rotation time, report address, colours). */
package com.calleren.util.model;

public class AdExtraStyle {
	public int cycleTime;
	public String report;
	public int bgRed;
	public int bgGreen;
	public int bgBlue;
	public int textRed;
	public int textGreen;
	public int textBlue;
}
