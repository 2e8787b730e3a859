/*
 * Shows post comments as rows with author, reformatted date, text and an avatar image fetched in
 * the background. Each row's avatar URL is its base address plus the comment's user_thumbnail.
 * Every ThumbnailRequest shares this adapter's ThumbnailDataCache, and the shared cache is emptied
 * whenever a fresh row view is inflated. Rows are reused through a tag holder, as in the other
 * list adapters.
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
import com.brisatra.droid.hatkaraoke.fragment.PlayRecordFragment.PostComment;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.ThumbnailDataCache;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.ThumbnailRequest;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {
	private Activity mActivity = null;
	private LayoutInflater mInflater = null;
	private List<PostComment> mItems = null;
	/**
	 * One cache is shared by all avatar requests that this adapter starts.
	 */
	private ThumbnailDataCache mThumbnailDataCache = new ThumbnailDataCache();

	public CommentListAdapter(Activity activity) {
		this.mActivity = activity;
		this.mInflater = LayoutInflater.from(mActivity.getApplication());
	}

	public List<PostComment> getmItems() {
		return mItems;
	}

	@Override
	public int getCount() {
		return getCommentCount();
	}

	@Override
	public Object getItem(int position) {
		return getComment(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ResultListItem item = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_user_comment_row, null);
			item = new ResultListItem();
			item.progressBar = (ProgressBar) convertView.findViewById(R.id.list_video_progressbar);
			item.thumbnail = (ImageView) convertView.findViewById(R.id.list_video_thumbnail);
			item.comment_content = (TextView) convertView.findViewById(R.id.list_comment_content);
			item.author_name = (TextView) convertView.findViewById(R.id.comment_author_txt);
			item.date_time = (TextView) convertView.findViewById(R.id.comment_dat_txt);
			convertView.setTag(item);
			// Every newly inflated row empties the shared cache, so images already loaded are
			// dropped whenever the list needs another row view.
			mThumbnailDataCache.clear();
		} else {
			item = (ResultListItem) convertView.getTag();
		}

		PostComment comment = getComment(position);
		if (comment != null) {
			item.author_name.setText(comment.comment_author);
			item.date_time.setText(getDate(comment.comment_date));
			item.comment_content.setText(comment.comment_content);
			// The image view's tag is set to the URL this row should now show, before its request
			// starts.
			String url = "http://karaoke-site.example/" + comment.user_thumbnail;
			item.thumbnail.setTag(url);
			// The face drawable is passed as the default image, along with the row's progress bar.
			ThumbnailRequest request = new ThumbnailRequest(mActivity, mThumbnailDataCache, item.progressBar, item.thumbnail, R.drawable.face, url);
			// From Honeycomb on, plain execute() runs AsyncTasks one at a time, so the thread pool
			// executor lets several avatars download in parallel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				request.execute();
			}
		}
		return convertView;
	}

	public void setComments(List<PostComment> items) {
		this.mItems = items;
	}

	public List<PostComment> getComments() {
		return mItems;
	}

	public int getCommentCount() {
		int count = 0;
		if (mItems != null) {
			count = mItems.size();
		}
		return count;
	}

	public PostComment getComment(int position) {
		PostComment item = null;
		int count = getCommentCount();
		// Only the upper bound is checked; a negative position still reaches mItems.get.
		if (count > position) {
			item = mItems.get(position);
		}
		return item;
	}

	private class ResultListItem {
		ProgressBar progressBar;
		ImageView thumbnail;
		TextView comment_content;
		TextView author_name;
		TextView date_time;
	}

	// Turns "yyyy-MM-dd HH:mm:ss" into "dd/MM/yyyy"
	private String getDate(String date) {
		// The part before the first space is split on dashes and its three fields are written in
		// reverse order. A value with no time part, or a date part with fewer than three dash
		// fields, gives a single space instead.
		String[] newdate = date.split(" ");
		if (newdate != null && newdate.length > 1) {
			String[] dateArray = newdate[0].split("-");
			if (dateArray != null && dateArray.length > 2) {
				return new StringBuilder(dateArray[2]).append("/").append(dateArray[1]).append("/").append(dateArray[0]).toString();
			}
		}
		return " ";

	}

}
