package com.gallano.channel;

/**
 * 频道分类 (the classify data in "secTypes"): a top-level type, or a sub-type of one.
 * Identity equality is enough: the same instances circulate from ChannelHelper.
 */
public class ClassifyObject {
	private int id;
	private String name;
	/** -1 for a top-level type. */
	private int parentTypeID = -1;
	private boolean subType;

	/**
	 * A top-level type.
	 */
	public ClassifyObject(int id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * A sub-type of the type parentTypeID.
	 */
	public ClassifyObject(int id, String name, int parentTypeID) {
		this(id, name);
		this.parentTypeID = parentTypeID;
		this.subType = true;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * -1 for a top-level type.
	 */
	public int getParentTypeID() {
		return parentTypeID;
	}

	public boolean isSubType() {
		return subType;
	}
}
