/*
 * A mutable holder for one YouTube playlist, filled through its setters and read back through the
 * matching getters. It does no parsing or checking, so any field stays null until it is set.
 */
package com.brisatra.droid.hatkaraoke.data;

/**
 * One YouTube playlist. All fields are strings; itemCount is parsed by its readers.
 */
public class PlaylistItem {

	private String mId;
	private String mTitle;
	private String mThumbnailsUrl;
	/**
	 * Stays null until setItemCount is called.
	 */
	private String mItemCount;

	public PlaylistItem() {
	}

	public void setId(String id) {
		this.mId = id;
	}

	public String getId() {
		return mId;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setThumbnailsUrl(String thumbnailsUrl) {
		this.mThumbnailsUrl = thumbnailsUrl;
	}

	public String getThumbnailsUrl() {
		return mThumbnailsUrl;
	}

	public void setItemCount(String itemCount) {
		this.mItemCount = itemCount;
	}

	public String getItemCount() {
		return mItemCount;
	}
}
