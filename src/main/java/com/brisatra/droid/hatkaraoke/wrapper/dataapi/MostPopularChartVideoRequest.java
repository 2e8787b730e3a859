/*
 * Pages through a video chart for one category and keeps every page's VideoItems in one growing
 * list. list() sends a request through VideosListMethodUtil with the saved next-page token and
 * this object as the HTTP listener. onFinish parses the reply, saves the new token, appends the
 * page's items and reports the whole accumulated list to the VideosRequestListener. Callers repeat
 * list() while isNextList() is true, which needs a token and fewer than 100 collected items.
 */
package com.brisatra.droid.hatkaraoke.wrapper.dataapi;

import android.content.Context;
import android.util.Log;

import com.brisatra.droid.hatkaraoke.data.VideoItem;
import com.brisatra.droid.hatkaraoke.util.HttpRequest;
import com.brisatra.droid.hatkaraoke.util.StringUtil;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.resource.VideosChart;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.util.VideosListMethodUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MostPopularChartVideoRequest implements HttpRequest.HttpRequestListener<JSONObject> {

	private static final String TAG = "MostPopularChartVideoRequest";

	private static final int VIDEO_MAX_NUM = 100;

	private VideosRequestListener mListener = null;
	private VideosChart mVideosChart = new VideosChart();
	private String mVideoCategoryId = null;
	private String mNextPageToken = null;
	private List<VideoItem> mItems = null;
	private Context mContext = null;

	public MostPopularChartVideoRequest(Context context, String videoCategoryId, VideosRequestListener listener) {
		mContext = context;
		mVideoCategoryId = videoCategoryId;
		mListener = listener;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onFinish(HttpRequest.ResultCode result, JSONObject response) {
		try {
			if(result != HttpRequest.ResultCode.SUCCESS) {
				// 該当するビデオ・チャートがない場合はFAILUREとする.
				if(result == HttpRequest.ResultCode.NETWORK_BAD_REQUEST_ERROR
						&& VideosListMethodUtil.isVideoChartNotFound(response)) {
					result = HttpRequest.ResultCode.FAILURE;
				}
				
				// Any failure reports null items, not the pages already collected.
				mListener.onFinish(result, null);
			} else {
				// The token is saved before the items are checked, so the next list() call
				// continues from this page even when it held no items.
				mNextPageToken = VideosListMethodUtil.parseNextPageToken(response);
				List<VideoItem> items = VideosListMethodUtil.parse(response);
				if (items != null && !items.isEmpty()) {
					if (mItems == null) {
						mItems = items;
					} else {
						for(VideoItem item : items) {
							mItems.add(item);
						}
					}
				} else {
					// An empty page is reported as FAILURE, but the items from earlier pages are
					// still passed along below.
					result = HttpRequest.ResultCode.FAILURE;
				}

				mListener.onFinish(result, mItems);
			}
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
			mListener.onFinish(HttpRequest.ResultCode.FAILURE, null);
		}
	}

	@Override
	public void onCancel() {
	}

	public void list() {
		VideosListMethodUtil.request(mContext, this,
				mVideosChart, mNextPageToken, mVideoCategoryId);
	}

	public boolean isNextList() {
		// Two pages of 50 items bring the count to 100, so paging stops even when the service
		// still returns a token.
		return !StringUtil.isEmpty(mNextPageToken) && VIDEO_MAX_NUM > mItems.size();
	}

}
