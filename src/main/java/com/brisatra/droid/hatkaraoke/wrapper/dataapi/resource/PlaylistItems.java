/*
 * Reads and inserts playlistItems. list sends a GET with the common and auth fragments plus
 * playlistId. insert sends a POST whose URL carries only the key and part, with the stored body,
 * and hands the caller's access token straight to the request rather than using the access_token
 * fragment. Set part and body before calling insert.
 */
package com.brisatra.droid.hatkaraoke.wrapper.dataapi.resource;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.brisatra.droid.hatkaraoke.util.HttpRequest;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.YouTubeDataRequest;

import org.json.JSONObject;

public class PlaylistItems extends BaseResourceUsingAuth {
	private static final String RESOURCE = "playlistItems";
	
	// Common query parameters
	private String mPlaylistId = null;
	private String mBody = null;
	
	
	public PlaylistItems() {
		// Initialize common query parameters
		mPlaylistId = "";
		mBody = "";
	}


	// Setter
	public void setPlaylistId(String playlistId) {
		mPlaylistId = "playlistId=";
		mPlaylistId += playlistId;
	}
	
	/**
	 * Stored as given, with no "name=" prefix, because it becomes the request body rather than a
	 * query fragment.
	 */
	public void setBody(String value) {
		mBody = value;
	}

	
	// Getter
	public String getPlaylistId() {
		return mPlaylistId;
	}
	
	public String getBody() {
		return mBody;
	}
	
	
	
	
	@Override
	public void list(Context context, HttpRequest.HttpRequestListener<JSONObject> listener) {
		String url = getBaseListUrl(RESOURCE);
		// playlistId goes after the auth fragments; it is left out while setPlaylistId has not
		// been called.
		url += addParameter(getPlaylistId());
		
		
		YouTubeDataRequest task = new YouTubeDataRequest(context, 
				"GET", 
				url, 
				listener);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}	
	}	
	
	/**
	 * Inserts a playlist item with the request body.
	 * WRITE operation requires user's authorization.
	 */

	public void insert(Context context, String accessToken, HttpRequest.HttpRequestListener<JSONObject> listener) {
		String url = getBaseUrl(RESOURCE);
		// Only part is added here, so any fields, maxResults, pageToken, access_token or mine set
		// on this object are not in the insert URL.
		url += addParameter(getPart());
		
		
		YouTubeDataRequest task = new YouTubeDataRequest(context, 
				"POST", 
				url, 
				listener);
		
		task.setAuthToken(accessToken);
		task.setBody(getBody());

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}	
	}


}
