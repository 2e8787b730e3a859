/*
 * A plain holder for one category or artist row, created by Gson and read through getters. Only id
 * and title have setters, so playlist and count have no setters and are left to Gson.
 */
package com.brisatra.droid.hatkaraoke.data;

/**
 * One category or artist row. Gson fills it from the karaoke server's JSON by field name, so the
 * field names are the JSON keys: id (a decimal server id, or a YouTube category id when built by
 * VideoCategoriesListMethodUtil), title, playlist (a YouTube playlist id) and count (how many
 * server posts to show before the YouTube results; 0 when missing).
 */
public class CategoryItem {

	private String id;
	private String title;
	private String playlist;
	private long count;

	/**
	 * The no-argument constructor lets Gson create the object before it sets the fields.
	 */
	public CategoryItem() {
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public String getPlaylist() {
		return playlist;
	}

	public long getCount() {
		return count;
	}
}
