/*
 * Feeds a list of VideoItem objects to an Android list view and fills one row per position.
 * setVideoItems stores the list. getCount and getItem read it through the bounds-checked
 * getVideoItemCount and getVideoItem helpers. getView reuses recycled rows by keeping their child
 * views in a holder stored as the row's tag, and each bind starts a background ThumbnailRequest
 * that loads the item's thumbnail through one cache shared by all rows.
 */
package com.brisatra.droid.hatkaraoke.view;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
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

/**
 * 動画一覧画面に必要な項目一覧を管理するAdapter
 */
public class VideoListAdapter extends BaseAdapter {

	private Activity mActivity = null;
	private LayoutInflater mInflater = null;
	private List<VideoItem> mItems = null;
	/**
	 * One cache instance is handed to every ThumbnailRequest started from getView, so all rows
	 * read and fill the same thumbnail store.
	 */
	private ThumbnailDataCache mThumbnailDataCache = new ThumbnailDataCache();

	public VideoListAdapter(Activity activity) {
		mActivity = activity;
		// The inflater comes from the application context rather than the activity itself.
		mInflater = LayoutInflater.from(mActivity.getApplication());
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
	public long getItemId(int position)
	{
		// Ids are just positions, so the same id refers to a different item once setVideoItems
		// replaces the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A non-null convertView is a recycled row that already carries its holder, so only a null
		// one needs inflating.
		View view = convertView;
		ResultListItem resultListItem = null;

		if (view == null) {
			view = mInflater.inflate(R.layout.list_video_row, null);
			resultListItem = new ResultListItem();
			resultListItem.progressBar = (ProgressBar) view
					.findViewById(R.id.list_video_progressbar);
			resultListItem.thumbnail = (ImageView) view
					.findViewById(R.id.list_video_thumbnail);
			resultListItem.channelTitle = (TextView) view
					.findViewById(R.id.list_video_channel_title);
			resultListItem.viewCount = (TextView) view
					.findViewById(R.id.list_video_view_count);
			resultListItem.title = (TextView) view
					.findViewById(R.id.list_video_title);
			resultListItem.duration = (TextView) view
					.findViewById(R.id.list_video_duration);

			// Storing the holder as the tag lets the else branch get the child views back without
			// repeating the findViewById lookups.
			view.setTag(resultListItem);

			// Each fresh inflation empties the shared thumbnail cache, so cached thumbnails are
			// dropped whenever the list view needs a brand-new row.
			mThumbnailDataCache.clear();
		} else {
			resultListItem = (ResultListItem) view.getTag();
		}

		// For a position past the end this is null and the whole bind is skipped, so a recycled
		// row keeps whatever it last showed.
		VideoItem videoItem = getVideoItem(position);

		if (videoItem != null) {
			resultListItem.channelTitle.setText(videoItem
					.getChannelTitle());
			resultListItem.viewCount.setText(
					videoItem.getViewCount());
			String title = videoItem.getTitle();
			// The three exact spellings are removed one after another, e.g. "Best Karaoke Songs"
			// becomes "Best  Songs", with both surrounding spaces kept.
			title = title.replaceAll("karaoke", "");
			title = title.replaceAll("Karaoke", "");
			title = title.replaceAll("KARAOKE", "");
			resultListItem.title.setText(title);
			resultListItem.duration.setText(videoItem
					.getDuration());

			String tag = videoItem.getThumbnailsUrl();
			// The URL is set as the ImageView's tag before the request starts, so a recycled row's
			// ImageView carries the URL of the item it now shows.
			resultListItem.thumbnail.setTag(tag);
			ThumbnailRequest thumbnailRequest = new ThumbnailRequest(mActivity,
					mThumbnailDataCache, resultListItem.progressBar, resultListItem.thumbnail,
					R.drawable.ytb_list_thumb_movie, videoItem.getThumbnailsUrl());
			// From Honeycomb on, plain execute() runs AsyncTasks one at a time, so the thread-pool
			// executor is chosen to let several thumbnails load in parallel.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				thumbnailRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				thumbnailRequest.execute();
			}
		}

		return view;
	}

	public void setVideoItems(List<VideoItem> items) {
		mItems = items;
	}

	public List<VideoItem> getVideoItems() {
		return mItems;
	}

	/**
	 * Returns 0 while no list has been set, which makes the adapter show an empty list.
	 */
	public int getVideoItemCount() {
		int count = 0;
		if(mItems != null) {
			count = mItems.size();
		}
		return count;
	}

	/**
	 * Returns null for positions at or past the end, e.g. with 3 items position 3 gives null.
	 */
	public VideoItem getVideoItem(int position) {
		VideoItem videoItem = null;
		int count = getVideoItemCount();
		if (count > position) {
			videoItem = mItems.get(position);
		}
		return videoItem;
	}
	
	/**
	 * Collects the ids from position to the end of the list, e.g. 5 items and position 2 give the
	 * ids of items 2, 3 and 4; a position at or past the end gives an empty list.
	 */
	public List<String> getVideoIds(int position) {
		List<String> videoIds = new ArrayList<String>();
		int count = getVideoItemCount();
		if (count > position) {
			for(int i = position; i < mItems.size(); i ++) {
				VideoItem item = getVideoItem(i);
				videoIds.add(item.getId());
			}
		}
		return videoIds;
	}

	/**
	 * Row holder kept as the row view's tag so recycled rows skip the view lookups.
	 */
	private class ResultListItem {
		ProgressBar progressBar;
		ImageView thumbnail;
		TextView channelTitle;
		TextView viewCount;
		TextView title;
		TextView duration;
	}

}
