/*
 * Fetches videos by id. list appends the id fragment to the common list URL and starts a GET
 * request whose JSON result goes to the listener.
 */
package com.brisatra.droid.hatkaraoke.wrapper.dataapi.resource;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.brisatra.droid.hatkaraoke.util.HttpRequest;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.YouTubeDataRequest;

import org.json.JSONObject;

public class VideosDetail extends Videos {
	// Common query parameters
	private String mVideoId = null;
	
	
	public VideosDetail() {
		// Initialize common query parameters
		mVideoId = "";
	}
	
	
	// Setter
	public void setVideoId(String videoId) {
		// For example, setVideoId("abc") stores "id=abc".
		mVideoId = "id=";
		mVideoId += videoId;
	}
	
	// Getter
	public String getVideoId() {
		return mVideoId;
	}

	
	
	
	@Override
	public void list(Context context, HttpRequest.HttpRequestListener<JSONObject> listener) {
		String url = getBaseListUrl(RESOURCE);
		
		// Without setVideoId, the URL has no id fragment and carries only the common parameters.
		url += addParameter(getVideoId());
		
		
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
	

	
	
	
}
