/*
 * Shows video rows with title, like count, view count, duration and a thumbnail that is loaded
 * only while isScroll is false. Items come from setVideoItems and are read through helpers that
 * return 0 or null past the end. An item whose channel title is "1" has its own id written into
 * its thumbnail URL, which changes the stored VideoItem. getVideoIds collects ids from a given
 * position to the end, and rows are reused through a tag holder.
 */
package com.brisatra.droid.hatkaraoke.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brisatra.droid.hatkaraoke.R;
import com.brisatra.droid.hatkaraoke.data.VideoItem;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.ThumbnailDataCache;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.ThumbnailRequest;

import java.util.ArrayList;
import java.util.List;

public class UserRecordListAdapter extends BaseAdapter {
	private Activity mActivity = null;
	private LayoutInflater mInflater = null;
	private List<VideoItem> mItems = null;
	private ThumbnailDataCache mThumbnailDataCache = new ThumbnailDataCache();

	/**
	 * A flag set by the caller and read on every getView call; while it is true, rows are filled
	 * but no thumbnail request is started.
	 */
	public boolean isScroll = false;

	public UserRecordListAdapter(Activity activity) {
		this.mActivity = activity;
		this.mInflater = LayoutInflater.from(mActivity.getApplication());
	}

	public List<VideoItem> getmItems() {
		return mItems;
	}

	@Override
	public int getCount() {
		return getVideoItemCount();
	}

	@Override
	public Object getItem(int position) {
		return getVideoItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ResultListItem item = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_user_record_row, null);
			item = new ResultListItem();
			item.progressBar = (ProgressBar) convertView.findViewById(R.id.list_video_progressbar);
			item.thumbnail = (ImageView) convertView.findViewById(R.id.list_video_thumbnail);
			item.channelTitle = (TextView) convertView.findViewById(R.id.list_video_channel_title);
			item.viewCount = (TextView) convertView.findViewById(R.id.list_video_view_count);
			item.title = (TextView) convertView.findViewById(R.id.list_video_title);
			item.duration = (TextView) convertView.findViewById(R.id.list_video_duration);
			convertView.setTag(item);
			// Every newly inflated row empties the cache that all thumbnail requests share.
			mThumbnailDataCache.clear();
		} else {
			item = (ResultListItem) convertView.getTag();
		}

		VideoItem videoItem = getVideoItem(position);
		if (videoItem != null) {
			// This view shows the like count followed by " like", not a channel name.
			item.channelTitle.setText(videoItem.getLikeCount() + " like");
			item.viewCount.setText(videoItem.getViewCount());
			// replaceAll takes a regex, and only these three exact casings are removed. For
			// example, "My Song Karaoke" becomes "My Song ", keeping its trailing space.
			String title = videoItem.getTitle().replaceAll("karaoke", "").replaceAll("Karaoke", "").replaceAll("KARAOKE", "");
			item.title.setText(title);
			item.duration.setText(videoItem.getDuration());
			String url = videoItem.getThumbnailsUrl();
			item.thumbnail.setTag(url);
			// For these items the like text is blanked, and the id replaces both the tag and the
			// item's stored thumbnail URL, so later reads of that item see the id as its URL.
			if (videoItem.getChannelTitle().equalsIgnoreCase("1")) {
				item.channelTitle.setText("");
				item.thumbnail.setTag(videoItem.getId());
				videoItem.setThumbnailsUrl(videoItem.getId());
			}
			ThumbnailRequest request = new ThumbnailRequest(mActivity, mThumbnailDataCache, item.progressBar, item.thumbnail, R.drawable.play,
					videoItem.getThumbnailsUrl());
			// Thumbnails are only loaded while the list is not scrolling
			if (!isScroll) {
				// Plain execute() is used here, with no explicit executor, so on Honeycomb and
				// later these requests run one at a time.
				request.execute();
			}
		}
		return convertView;
	}

	public void setVideoItems(List<VideoItem> items) {
		this.mItems = items;
	}

	public List<VideoItem> getVideoItems() {
		return mItems;
	}

	public int getVideoItemCount() {
		int count = 0;
		if (mItems != null) {
			count = mItems.size();
		}
		return count;
	}

	public VideoItem getVideoItem(int position) {
		VideoItem item = null;
		int count = getVideoItemCount();
		// Only the upper bound is checked; a negative position still reaches mItems.get.
		if (count > position) {
			item = mItems.get(position);
		}
		return item;
	}

	/**
	 * Returns the ids from the position through the last item. For example, with 5 items and
	 * position 2 it returns the ids of items 2, 3 and 4. A position past the end gives an empty
	 * list, never null.
	 */
	public List<String> getVideoIds(int position) {
		List<String> videoIds = new ArrayList<String>();
		int count = getVideoItemCount();
		if (count > position) {
			for (int i = position; i < mItems.size(); i++) {
				VideoItem item = getVideoItem(i);
				videoIds.add(item.getId());
			}
			return videoIds;
		} else
			return videoIds;
	}

	private class ResultListItem {
		ProgressBar progressBar;
		ImageView thumbnail;
		TextView title;
		TextView channelTitle;
		TextView viewCount;
		TextView duration;
	}
}
