package com.gallano.update;

/**
 * A client version offered by the update check.
 */
public class Updater {
	private String versionNumber;
	private String url;
	private String description;
	private String fileSize;
	private boolean forceUpdate;
	private boolean devVersion;

	public String getVersionNumber() {
		return versionNumber;
	}

	public void setVersionNumber(String versionNumber) {
		this.versionNumber = versionNumber;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public boolean isForceUpdate() {
		return forceUpdate;
	}

	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	public boolean isDevVersion() {
		return devVersion;
	}

	public void setDevVersion(boolean devVersion) {
		this.devVersion = devVersion;
	}
}
