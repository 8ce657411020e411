package com.gallano.postbar.photo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A folder of the device's photos: its name, first (newest) photo, photo count (as text), the
 * photos, and the date of the newest one.
 */
public class PhotoAlbum implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private PhotoItem firstPhotoItem;
	private String count;
	private List<PhotoItem> bitList = new ArrayList<PhotoItem>();
	private Date dateToken;

	public PhotoAlbum() {
	}

	public PhotoAlbum(PhotoAlbum other) {
		this.name = other.name;
		this.firstPhotoItem = other.firstPhotoItem;
		this.count = other.count;
		this.bitList = new ArrayList<PhotoItem>(other.bitList);
		this.dateToken = other.dateToken;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public PhotoItem getFirstPhotoItem() {
		return firstPhotoItem;
	}

	public void setFirstPhotoItem(PhotoItem firstPhotoItem) {
		this.firstPhotoItem = firstPhotoItem;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public List<PhotoItem> getBitList() {
		return bitList;
	}

	public Date getDateToken() {
		return dateToken;
	}

	public void setDateToken(Date dateToken) {
		this.dateToken = dateToken;
	}
}
