/*
 * Lists the playlists resource. It combines the common and auth fragments with an optional
 * channelId filter, then starts a GET request whose JSON result goes to the listener.
 */
package com.brisatra.droid.hatkaraoke.wrapper.dataapi.resource;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.brisatra.droid.hatkaraoke.util.HttpRequest;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.YouTubeDataRequest;

import org.json.JSONObject;

public class Playlists extends BaseResourceUsingAuth {
	private static final String RESOURCE = "playlists";
	
	// Common query parameters
	private String mChannelId = null;

	
	public Playlists() {
		// Initialize common query parameters
		mChannelId = "";
	}

	
	// Setter
	public void setChannelId(String value) {
		// For example, setChannelId("abc") stores "channelId=abc", which list appends last.
		mChannelId = "channelId=";
		mChannelId += value;
	}

	
	// Getter
	public String getChannelId() {
		return mChannelId;
	}

	
	
	
	@Override
	public void list(Context context, HttpRequest.HttpRequestListener<JSONObject> listener) {
		String url = getBaseListUrl(RESOURCE);
		// Appended after access_token and mine, so with both set the URL ends
		// "...&mine=true&channelId=abc".
		url += addParameter(getChannelId());
		
		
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
