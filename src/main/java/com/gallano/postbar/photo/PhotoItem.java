package com.gallano.postbar.photo;

import java.io.Serializable;

/**
 * A photo of the device's MediaStore (its id and file path), or, made with no arguments, the
 * "add a photo" tile that ends a selection strip. Equal by value, so items read back from an
 * Intent extra still match the selection lists.
 */
public class PhotoItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private final int photoID;
	private final String path;
	private final boolean isDefault;

	public PhotoItem() {
		this.photoID = -1;
		this.path = null;
		this.isDefault = true;
	}

	public PhotoItem(int photoID, String path) {
		this.photoID = photoID;
		this.path = path;
		this.isDefault = false;
	}

	public int getPhotoID() {
		return photoID;
	}

	public String getPath() {
		return path;
	}

	public boolean isDefault() {
		return isDefault;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PhotoItem)) {
			return false;
		}
		PhotoItem other = (PhotoItem) o;
		return photoID == other.photoID && isDefault == other.isDefault
				&& (path == null ? other.path == null : path.equals(other.path));
	}

	@Override
	public int hashCode() {
		return photoID * 31 + (path == null ? 0 : path.hashCode()) + (isDefault ? 1 : 0);
	}
}
