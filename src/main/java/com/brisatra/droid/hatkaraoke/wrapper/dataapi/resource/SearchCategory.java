/*
 * Runs a search filtered by videoCategoryId. list takes the shared search URL, appends the
 * category fragment, and starts a GET request that reports the JSON result to the listener.
 */
package com.brisatra.droid.hatkaraoke.wrapper.dataapi.resource;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.brisatra.droid.hatkaraoke.util.HttpRequest;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.YouTubeDataRequest;

import org.json.JSONObject;

public class SearchCategory extends Search {
	// Common query parameters
	private String mVideoCategoryId = null;
	
	
	public SearchCategory() {
		// Initialize common query parameters
		mVideoCategoryId = "";
	}


	// Setter
	public void setVideoCategoryId(String value) {
		// For example, setVideoCategoryId("abc") stores "videoCategoryId=abc".
		mVideoCategoryId = "videoCategoryId=";
		mVideoCategoryId += value;
	}
	
		
	// Getter
	public String getVideoCategoryId() {
		return mVideoCategoryId;
	}
	
	
	
	
	
	@Override
	public void list(Context context, HttpRequest.HttpRequestListener<JSONObject> listener) {
		String url = getBaseSearchListUrl();
		
		// Appended last; while it is unset, the URL is the same as getBaseSearchListUrl returned.
		url += addParameter(getVideoCategoryId());
		
		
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
