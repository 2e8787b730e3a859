/*
 * Stores the six text fields of a VideoItem as a Sugar ORM row, without the recording and upload
 * fields that UserRecordVideo adds. The constructor copies a VideoItem in, and getVideoItem builds
 * a new one out, so records and items convert both ways without sharing an object.
 */
package com.brisatra.droid.hatkaraoke;

import com.brisatra.droid.hatkaraoke.data.VideoItem;
import com.orm.SugarRecord;

public class VideoItemRecord extends SugarRecord<VideoItemRecord> {
	private String mId;
	private String mTitle;
	private String mDuration;
	private String mViewCount;
	private String mChannelTitle;
	private String mThumbnailsUrl;

	public VideoItemRecord() {
	}

	/**
	 * Unlike UserRecordVideo, there is no null check here: a null item throws NullPointerException
	 * on the first getter call.
	 */
	public VideoItemRecord(VideoItem item) {
		this.mId = item.getId();
		this.mTitle = item.getTitle();
		this.mDuration = item.getDuration();
		this.mViewCount = item.getViewCount();
		this.mChannelTitle = item.getChannelTitle();
		this.mThumbnailsUrl = item.getThumbnailsUrl();
	}

	/**
	 * Returns a new VideoItem on each call; editing it leaves this record unchanged.
	 */
	public VideoItem getVideoItem() {
		VideoItem item = new VideoItem();

		item.setId(this.mId);
		item.setChannelTitle(this.mChannelTitle);
		item.setDuration(this.mDuration);
		item.setViewCount(this.mViewCount);
		item.setTitle(this.mTitle);
		item.setThumbnailsUrl(this.mThumbnailsUrl);
		return item;
	}

	public void setmId(String id) {
		this.mId = id;
	}

	public String getmId() {
		return this.mId;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getTitle() {
		return this.mTitle;
	}

	public void setThumbnailsUrl(String thumbnailsUrl) {
		this.mThumbnailsUrl = thumbnailsUrl;
	}

	public String getThumbnailsUrl() {
		return this.mThumbnailsUrl;
	}

	public void setChannelTitle(String channelTitle) {
		this.mChannelTitle = channelTitle;
	}

	public String getChannelTitle() {
		return this.mChannelTitle;
	}

	public void setDuration(String duration) {
		this.mDuration = duration;
	}

	public String getDuration() {
		return this.mDuration;
	}

	public void setViewCount(String viewCount) {
		this.mViewCount = viewCount;
	}

	public String getViewCount() {
		return this.mViewCount;
	}
}
