/*
 * Shows playlists with title, item count and a thumbnail fetched in the background through a
 * ThumbnailDataCache shared by every request. Items come from setPlaylistItems. The count and item
 * accessors return 0 or null when no list is set or the position is past the end. Rows are reused
 * through a tag holder, and the cache is emptied whenever a new row view is inflated.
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
import com.brisatra.droid.hatkaraoke.data.PlaylistItem;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.ThumbnailDataCache;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.ThumbnailRequest;

import java.util.List;

public class PlaylistListAdapter extends BaseAdapter {
	private Activity mActivity = null;
	private LayoutInflater mInflater = null;
	private List<PlaylistItem> mItems = null;
	private ThumbnailDataCache mThumbnailDataCache = new ThumbnailDataCache();

	public PlaylistListAdapter(Activity activity) {
		this.mActivity = activity;
		mInflater = LayoutInflater.from(mActivity.getApplication());
	}

	@Override
	public int getCount() {
		return getPlaylistItemCount();
	}

	@Override
	public Object getItem(int position) {
		return getPlaylistItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ResultListItem item = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_playlist_row, null);
			item = new ResultListItem();
			item.progressBar = (ProgressBar) convertView.findViewById(R.id.list_playlist_progressbar);
			item.thumbnail = (ImageView) convertView.findViewById(R.id.list_playlist_thumbnail);
			item.title = (TextView) convertView.findViewById(R.id.list_playlist_title);
			item.itemCount = (TextView) convertView.findViewById(R.id.list_playlist_item_count);
			convertView.setTag(item);
			// Every fresh inflation empties the shared cache, dropping thumbnails already loaded.
			mThumbnailDataCache.clear();
		} else {
			item = (ResultListItem) convertView.getTag();
		}
		PlaylistItem playlistItem = getPlaylistItem(position);
		if (playlistItem != null) {
			item.title.setText(playlistItem.getTitle());
			item.itemCount.setText(playlistItem.getItemCount());
			String url = playlistItem.getThumbnailsUrl();
			// The thumbnail view is tagged with the URL this row should now show, before its
			// request starts.
			item.thumbnail.setTag(url);
			// The movie placeholder drawable is the default image, and the row's progress bar is
			// passed to the request.
			ThumbnailRequest request = new ThumbnailRequest(mActivity, mThumbnailDataCache, item.progressBar, item.thumbnail,
					R.drawable.ytb_list_thumb_movie, playlistItem.getThumbnailsUrl());
			// From Honeycomb on, the thread pool executor lets several thumbnails download in
			// parallel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				request.execute();
			}
		}

		return convertView;
	}

	public void setPlaylistItems(List<PlaylistItem> items) {
		this.mItems = items;
	}

	public int getPlaylistItemCount() {
		int count = 0;
		if (mItems != null) {
			count = mItems.size();
		}
		return count;
	}

	public PlaylistItem getPlaylistItem(int position) {
		PlaylistItem item = null;
		int count = getPlaylistItemCount();
		// Only the upper bound is checked; a negative position still reaches mItems.get.
		if (count > position) {
			item = mItems.get(position);
		}
		return item;
	}
	
	public String getPlaylistId(int position) {
		String playlistId = null;
		// Checks the count itself before fetching, and returns null for a position past the end.
		int count = getPlaylistItemCount();
		if (count > position) {
			PlaylistItem item = getPlaylistItem(position);
			playlistId = item.getId();
		}
		return playlistId;
	}

	private class ResultListItem {
		ProgressBar progressBar;
		ImageView thumbnail;
		TextView title;
		TextView itemCount;
	}
}
