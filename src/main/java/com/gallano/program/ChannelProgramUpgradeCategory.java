package com.gallano.program;

/**
 * The game category a live program is filed under on the game page: one of the first three
 * secondary categories of the game primary, or "other".
 */
public class ChannelProgramUpgradeCategory {
	private String categoryID;
	/** The button label the category was built with. */
	private String categoryName;

	public ChannelProgramUpgradeCategory(String categoryID, String categoryName) {
		this.categoryID = categoryID;
		this.categoryName = categoryName;
	}

	public String getCategoryID() {
		return categoryID;
	}
}
