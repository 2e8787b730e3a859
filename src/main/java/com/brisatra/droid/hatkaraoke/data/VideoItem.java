/*
 * Mutable holder for one video's details, filled through setters after the no-argument
 * constructor. Every field is a String and stays null until its setter is called.
 */
package com.brisatra.droid.hatkaraoke.data;

public class VideoItem {

	private String mId;
	private String mTitle;
	private String mThumbnailsUrl;
	private String mChannelTitle;
	/**
	 * Duration, view count and like count are kept as text exactly as set. Any numeric sorting or
	 * arithmetic has to parse them first.
	 */
	private String mDuration;
	private String mViewCount;
	private String mVideoLink;
	private String mLikeCount;
	/**
	 * Unlike the other fields, this one has no m prefix; its accessors are getPostID and
	 * setPostID.
	 */
	private String postID;

	public VideoItem() {
	}

	public void setId(String id) {
		this.mId = id;
	}

	public String getId() {
		return mId;
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setThumbnailsUrl(String mThumbnailsUrl) {
		this.mThumbnailsUrl = mThumbnailsUrl;
	}

	public String getThumbnailsUrl() {
		return mThumbnailsUrl;
	}

	public void setChannelTitle(String mChannelTitle) {
		this.mChannelTitle = mChannelTitle;
	}

	public String getChannelTitle() {
		return mChannelTitle;
	}

	public void setDuration(String mDuration) {
		this.mDuration = mDuration;
	}

	public String getDuration() {
		return mDuration;
	}

	public void setViewCount(String mViewCount) {
		this.mViewCount = mViewCount;
	}

	public String getViewCount() {
		return mViewCount;
	}

	public String getPostID() {
		return postID;
	}

	public void setPostID(String postID) {
		this.postID = postID;
	}

	public String getVideoLink() {
		return mVideoLink;
	}

	public void setVideoLink(String mVideoLink) {
		this.mVideoLink = mVideoLink;
	}

	public String getLikeCount() {
		return mLikeCount;
	}

	public void setLikeCount(String mLikeCount) {
		this.mLikeCount = mLikeCount;
	}
}
