/*
 * Lists the user's recordings with a play icon, title, mm:ss length, an uploaded label and a
 * thumbnail loaded in the background. Recordings come from setUserRecordVideos and are read
 * through bounds-checked helpers. Rows are reused through a tag holder, and all thumbnail requests
 * share one ThumbnailDataCache.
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
import android.widget.TextView;

import com.brisatra.droid.hatkaraoke.R;
import com.brisatra.droid.hatkaraoke.UserRecordVideo;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.ThumbnailDataCache;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.ThumbnailRequest;

import java.util.List;

public class EXRecordListAdapter extends BaseAdapter {
	private Activity mActivity = null;
	private LayoutInflater mInflater = null;
	private List<UserRecordVideo> mItems = null;
	/**
	 * Shared by all thumbnail requests; this adapter never clears it.
	 */
	private ThumbnailDataCache mThumbnailDataCache = new ThumbnailDataCache();

	public EXRecordListAdapter(Activity activity) {
		this.mActivity = activity;
		mInflater = LayoutInflater.from(mActivity.getApplication());
	}

	@Override
	public int getCount() {
		return getUserRecordVideoCount();
	}

	@Override
	public Object getItem(int position) {
		return getUserRecordVideo(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserRecordListItem item = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ex_list_record_row, null);
			item = new UserRecordListItem();
			item.icon = (ImageView) convertView.findViewById(R.id.list_category_icon);
			item.title = (TextView) convertView.findViewById(R.id.list_category_title);
			item.duration = (TextView) convertView.findViewById(R.id.duration);
			item.upload = (TextView) convertView.findViewById(R.id.upload);
			convertView.setTag(item);
		} else {
			item = (UserRecordListItem) convertView.getTag();
		}
		// The position must be within the list, because the record's times are read before the
		// null check below.
		UserRecordVideo record = getUserRecordVideo(position);
		// Recording length in milliseconds, shown as mm:ss
		long time = record.getEndTime() - record.getStartTime();
		// For example, 125000 ms becomes 125 s, which gives 2 minutes and 5 seconds and shows as
		// "02:05". Minutes are not wrapped at 60: 3725000 ms shows as "62:05".
		long minutes = (time / 1000) / 60;
		long second = ((time / 1000) % 60);
		String sMinutes = "";
		// Values below 10 get a leading zero so that each field is two digits wide.
		if (minutes < 10) {
			sMinutes = "0" + minutes;
		} else {
			sMinutes = minutes + "";
		}
		String sSecond = "";
		if (second < 10) {
			sSecond = "0" + second;
		} else {
			sSecond = second + "";
		}
		if (record != null) {
			item.icon.setImageResource(R.drawable.play);
			item.title.setText(record.getTitle());
			item.duration.setText(sMinutes + ":" + sSecond);
			// The label is cleared when the record is not uploaded, so a recycled row does not
			// keep an earlier row's text.
			if (record.isUploaded()) {
				item.upload.setText("Đã Upload");
			} else {
				item.upload.setText("");
			}
			String url = record.getThumbnailsUrl();
			// The icon's tag holds the URL this row should show.
			item.icon.setTag(url);
			// No progress bar is passed; the play drawable is the default image.
			ThumbnailRequest request = new ThumbnailRequest(mActivity, mThumbnailDataCache, null, item.icon, R.drawable.play, record.getThumbnailsUrl());
			// On Honeycomb and later, the thread pool executor lets thumbnails load in parallel
			// instead of one at a time.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				request.execute();
			}
		}
		return convertView;
	}

	public void setUserRecordVideos(List<UserRecordVideo> items) {
		this.mItems = items;
	}

	public int getUserRecordVideoCount() {
		int count = 0;
		if (mItems != null) {
			count = mItems.size();
		}
		return count;
	}

	public UserRecordVideo getUserRecordVideo(int position) {
		UserRecordVideo item = null;
		int count = getUserRecordVideoCount();
		// Only the upper bound is checked; a negative position still reaches mItems.get.
		if (count > position) {
			item = mItems.get(position);
		}
		return item;
	}

	/**
	 * Returns null when the position has no item.
	 */
	public String getUserRecordId(int position) {
		UserRecordVideo item = getUserRecordVideo(position);
		String userRecordId = null;
		if (item != null) {
			userRecordId = item.getmId();
		}

		return userRecordId;
	}

	private class UserRecordListItem {
		TextView title, duration, upload;
		ImageView icon;
	}
}
