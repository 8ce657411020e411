package com.gallano.channel;

import com.gallano.util.LogOut;
import com.gallano.util.StringUtils;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一级分类。Id "-1" is the old all-channels screen (ChannelCategoryManager.ID_OLD_CATEGORY) and
 * "0" the bucket for channels without a category (ID_NONE_CATEGORY).
 */
public class PrimaryCategory {
	private String id;
	private String name;
	/** Icon URL shown in the category grid. */
	private String icon;
	private LinkedList<SecondaryCategory> secondaryCategories = new LinkedList<SecondaryCategory>();

	private PrimaryCategory() {
	}

	/**
	 * Reads {"id":"5","name":..,"icon":..,"secondaryCategories":[{"id":..,"name":..}]}. Ids may
	 * be strings or numbers. Returns null for null input, a missing id or a malformed entry.
	 * Secondary entries without an id are skipped.
	 */
	public static PrimaryCategory fromJson(JSONObject json) {
		if (json == null) {
			return null;
		}

		PrimaryCategory category = new PrimaryCategory();
		try {
			category.id = json.optString("id", "");
			if (StringUtils.isEmpty(category.id)) {
				return null;
			}
			category.name = json.optString("name", "");
			category.icon = json.optString("icon", "");

			JSONArray array = json.optJSONArray("secondaryCategories");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					String secondId = item.optString("id", "");
					if (StringUtils.isNotEmpty(secondId)) {
						category.secondaryCategories.add(new SecondaryCategory(secondId, item.optString("name", "")));
					}
				}
			}
		} catch (Exception e) {
			LogOut.trace(e);
			category = null;
		}

		return category;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public boolean hasSecondaryCategories() {
		return !secondaryCategories.isEmpty();
	}

	/**
	 * Never null; empty when the category has no secondary categories.
	 */
	public LinkedList<SecondaryCategory> getSecondaryCategories() {
		return secondaryCategories;
	}

	public boolean containsSecondaryCategoryId(String secondId) {
		for (SecondaryCategory secondaryCategory : secondaryCategories) {
			if (StringUtils.isEquals(secondaryCategory.getId(), secondId)) {
				return true;
			}
		}
		return false;
	}
}
