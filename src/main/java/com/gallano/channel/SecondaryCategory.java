package com.gallano.channel;

/**
 * 二级分类。Identity equality is enough: the same instances are shared through the category
 * manager.
 */
public class SecondaryCategory {
	private String id;
	private String name;

	public SecondaryCategory(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
