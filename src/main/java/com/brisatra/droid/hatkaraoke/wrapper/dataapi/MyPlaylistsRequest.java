/*
 * Fetches the signed-in account's playlists page by page, refreshing the auth token once when the
 * service answers unauthorized. list() sends the request with the saved next-page token and the
 * account's current token. onFinish either starts a refresh, whose RefreshTokenListener calls
 * list() again on success, or parses the page, appends it to mItems and reports the accumulated
 * list. mRefreshAuthTokenFlag marks a refresh in progress, so a second unauthorized reply in a row
 * ends as FAILURE instead of refreshing again.
 */
package com.brisatra.droid.hatkaraoke.wrapper.dataapi;

import android.content.Context;
import android.util.Log;

import com.brisatra.droid.hatkaraoke.data.PlaylistItem;
import com.brisatra.droid.hatkaraoke.util.HttpRequest;
import com.brisatra.droid.hatkaraoke.util.StringUtil;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.resource.Playlists;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.util.PlaylistsListMethodUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPlaylistsRequest implements HttpRequest.HttpRequestListener<JSONObject> {

	private static final String TAG = "MyPlaylistsRequest";

	private static final int PLAYLIST_MAX_NUM = 100;

	private MyPlaylistsRequestListener mListener = null;
	private Playlists mPlaylists = new Playlists();
	private String mNextPageToken = null;
	private List<PlaylistItem> mItems = null;
	private Context mContext = null;
	private YouTubeAccount mYouTubeAccount = null;
	/**
	 * Set when a refresh starts and cleared by the next reply that is not a first unauthorized
	 * one, which allows at most one refresh per attempt.
	 */
	private boolean mRefreshAuthTokenFlag = false;

	/**
	 * Resumes after a token refresh: on SUCCESS the same page is requested again with the new
	 * token, on FAILURE the caller gets FAILURE with no items.
	 */
	private class RefreshTokenListener implements YouTubeAccount.OnRefreshTokenListener {

		public RefreshTokenListener() {
		}

		@Override
		public void onFinish(YouTubeAccount.ResultCode result) {
			switch (result) {
			case SUCCESS:
				list();
				break;
			case FAILURE:
				mListener.onFinish(HttpRequest.ResultCode.FAILURE, null);
				break;
			}
		}

	}

	public interface MyPlaylistsRequestListener {
		void onFinish(HttpRequest.ResultCode result, List<PlaylistItem> results);
	}


	public MyPlaylistsRequest(Context context, YouTubeAccount youTubeAccount, MyPlaylistsRequestListener listener) {
		mContext = context;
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
				// On the first unauthorized reply the listener is not called yet; the repeated
				// list() delivers the final result.
				if(!mRefreshAuthTokenFlag) {
					mRefreshAuthTokenFlag = true;
					mYouTubeAccount.refreshAuthToken(new RefreshTokenListener());
					return;
				}else{
					// An unauthorized reply right after a refresh means the new token was refused
					// too.
					result = HttpRequest.ResultCode.FAILURE;
				}
			}
			
			// Cleared so a later page request may refresh the token again.
			mRefreshAuthTokenFlag = false;
			mListener.onFinish(result, null);
		} else {
			mRefreshAuthTokenFlag = false;
			try {
				mNextPageToken = PlaylistsListMethodUtil.parseNextPageToken(response);
				List<PlaylistItem> items = PlaylistsListMethodUtil.parseMyPlaylistItem(response);
				if (items != null && !items.isEmpty()) {
					if (mItems == null) {
						mItems = items;
					} else {
					for(PlaylistItem item : items) {
						mItems.add(item);
					}
				}
				} else {
					// An empty page is reported as FAILURE while the playlists from earlier pages
					// are still passed along.
					result = HttpRequest.ResultCode.FAILURE;
				}

				mListener.onFinish(result, mItems);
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
		// The auth token is read at each call, so a retry after a refresh sends the new token.
		PlaylistsListMethodUtil.requestMyPlaylists(mContext, this,
				mPlaylists, mNextPageToken, mYouTubeAccount.getAuthToken());
	}

	public boolean isNextList() {
		// Stops after 100 playlists even when a next-page token remains.
		return !StringUtil.isEmpty(mNextPageToken) && PLAYLIST_MAX_NUM > mItems.size();
	}

}
