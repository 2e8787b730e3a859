/*
 * Loads the videos of one playlist with two chained calls per page. playlistItems.list gives the
 * page's video ID data and next-page token, then videos.list fetches details for those IDs, and
 * only that second reply reaches the VideosRequestListener. mState records which call is
 * outstanding so the shared onFinish knows how to parse each reply. An unauthorized reply while
 * logged in triggers one token refresh, after which list() restarts the page from
 * playlistItems.list. Items build up across pages, and callers repeat list() while isNextList() is
 * true.
 */
package com.brisatra.droid.hatkaraoke.wrapper.dataapi;

import android.content.Context;
import android.util.Log;

import com.brisatra.droid.hatkaraoke.data.VideoItem;
import com.brisatra.droid.hatkaraoke.util.HttpRequest;
import com.brisatra.droid.hatkaraoke.util.StringUtil;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.resource.PlaylistItems;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.resource.VideosDetail;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.util.PlaylistItemsListMethodUtil;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.util.VideosListMethodUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// MyPlaylistsVideos
//   playlistItems.list(propPlaylistItemsListPart, playlistId, nextPageToken)
//        videos.list(propVideosListPart, videoIds)
public class MyPlaylistsVideoRequest implements HttpRequest.HttpRequestListener<JSONObject> {

	private static final String TAG = "MyPlaylistsVideoRequest";

	/**
	 * Paging stops once 200 videos are collected.
	 */
	private static final int VIDEO_MAX_NUM = 200;

	private enum State {
		RUN_PLAYLISTITEMS_LIST, // playlistItems.list()
		RUN_VIDEOS_LIST         // videos.list()
	}

	/**
	 * Set just before each request is sent and read in onFinish to pick the parser for the reply.
	 */
	private State mState = State.RUN_PLAYLISTITEMS_LIST;
	private VideosRequestListener mListener = null;
	private PlaylistItems mPlaylistItems = new PlaylistItems();
	private VideosDetail mVideosDetail = new VideosDetail();
	private String mPlaylistId = null;
	/**
	 * Whatever parseVideoId returns is passed unchanged to videos.list.
	 */
	private String mVideoId = null;
	private String mNextPageToken = null;
	private List<VideoItem> mItems = null;
	private Context mContext = null;
	private YouTubeAccount mYouTubeAccount = null;
	private boolean mRefreshAuthTokenFlag = false;

	private class RefreshTokenListener implements YouTubeAccount.OnRefreshTokenListener {

		public RefreshTokenListener() {
		}

		@Override
		public void onFinish(YouTubeAccount.ResultCode result) {
			switch (result) {
			case SUCCESS:
				// list() always restarts at playlistItems.list, so the page's IDs are fetched
				// again even when the refused call was videos.list.
				list();
				break;
			case FAILURE:
				// Cleared so a later page request may refresh the token again.
				mRefreshAuthTokenFlag = false;
				mListener.onFinish(HttpRequest.ResultCode.FAILURE, null);
				break;
			}
		}

	}

	public MyPlaylistsVideoRequest(Context context, String playlistId, YouTubeAccount youTubeAccount, VideosRequestListener listener) {
		mContext = context;
		mPlaylistId = playlistId;
		mYouTubeAccount = youTubeAccount;
		mListener = listener;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onFinish(HttpRequest.ResultCode result, JSONObject response) {
		if(result != HttpRequest.ResultCode.SUCCESS) {
			// ロジカルエラーより、ネットワークエラーを優先してダイアログ表示するため、さらにリフレッシュトークンが失敗したらダイアログ表示とする。
			if(result == HttpRequest.ResultCode.NETWORK_UNAUTHORIZED_ERROR && mYouTubeAccount.isLoggedIn()){
				// On the first unauthorized reply nothing is reported yet; the retried list()
				// completes the page.
				if(!mRefreshAuthTokenFlag) {
					mRefreshAuthTokenFlag = true;
					mYouTubeAccount.refreshAuthToken(new RefreshTokenListener());
					return;
				}else{
					result = HttpRequest.ResultCode.FAILURE;
				}
			}

			mRefreshAuthTokenFlag = false;
			mListener.onFinish(result, null);
		} else {
			mRefreshAuthTokenFlag = false;
			try {
				switch (mState) {
				case RUN_PLAYLISTITEMS_LIST:
					if(parsePlaylistItemsList(response)) {
						// No callback here; the videos.list reply finishes this page.
						runVideosList();
					} else {
						// A playlist page with no video ID is reported as FAILURE, although its
						// next-page token was already saved.
						mListener.onFinish(HttpRequest.ResultCode.FAILURE, null);
					}
					break;
				case RUN_VIDEOS_LIST:
					if(parseVideosList(response)) {
						// The accumulated items of every page so far are passed, not only this
						// page.
						mListener.onFinish(result, mItems);
					} else {
						mListener.onFinish(HttpRequest.ResultCode.FAILURE, null);
					}
					break;
				}
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage(), e);
				mListener.onFinish(HttpRequest.ResultCode.FAILURE, null);
			}
		}
	}

	@Override
	public void onCancel() {
	}

	public void list() {
		runPlaylistItemsList();
	}

	public boolean isNextList() {
		// For example, after pages bring the total to 200 videos this returns false even if a
		// token remains.
		return !StringUtil.isEmpty(mNextPageToken) && VIDEO_MAX_NUM > mItems.size();
	}

	// playlistItems.list()
	private void runPlaylistItemsList() {
		mState = State.RUN_PLAYLISTITEMS_LIST;
		PlaylistItemsListMethodUtil.request(mContext, this, mPlaylistItems,
				mPlaylistId, mNextPageToken, mYouTubeAccount.getAuthToken());
	}
	
	// playlistItems.list()結果を解析
	// @return true:video IDの取得が成功, false:video IDがひとつも存在しない
	private boolean parsePlaylistItemsList(JSONObject response) throws JSONException {
		// The token is stored before the ID check, so it advances even for a page that yields no
		// IDs.
		mNextPageToken = PlaylistItemsListMethodUtil.parseNextPageToken(response);
		mVideoId = PlaylistItemsListMethodUtil.parseVideoId(response);
		return !StringUtil.isEmpty(mVideoId);
	}
	
	// videos.list()
	private void runVideosList() {
		mState = State.RUN_VIDEOS_LIST;
		VideosListMethodUtil.request(mContext, this, mVideosDetail, mVideoId);
	}
	
	// videos.list()結果を解析
	// @return true:video データを解析して格納, そのほかの場合:false
	private boolean parseVideosList(JSONObject response) throws JSONException {
		// Items from each page are appended to the list kept from earlier pages.
		List<VideoItem> items = VideosListMethodUtil.parse(response);
		boolean result = false;
		if (items != null && !items.isEmpty()) {
			if (mItems == null) {
				mItems = items;
			} else {
				for(VideoItem item : items) {
					mItems.add(item);
				}
			}
			result = true;
		}
		return result;
	}

}
