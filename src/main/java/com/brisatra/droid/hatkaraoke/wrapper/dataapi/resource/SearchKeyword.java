/*
 * Runs a keyword search. list appends the q fragment to the shared search URL and starts a GET
 * request whose JSON result goes to the listener.
 */
package com.brisatra.droid.hatkaraoke.wrapper.dataapi.resource;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.brisatra.droid.hatkaraoke.util.HttpRequest;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.YouTubeDataRequest;

import org.json.JSONObject;

public class SearchKeyword extends Search {
	// Common query parameters
	private String mKeyword = null;
	
	
	public SearchKeyword() {
		// Initialize common query parameters
		mKeyword = "";
	}
	

	// Setter
	public void setKeyword(String value) {
		// setKeyword("karaoke") stores "q=karaoke"; the text is joined on as given.
		mKeyword = "q=";
		mKeyword += value;
	}

	
	// Getter
	public String getKeyword() {
		return mKeyword;
	}
	
	
	
	
	@Override
	public void list(Context context, HttpRequest.HttpRequestListener<JSONObject> listener) {
		String url = getBaseSearchListUrl();
				
		// While setKeyword has not been called, no q fragment is added and the search is sent with
		// only the shared parameters.
		url += addParameter(getKeyword());
		
		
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
