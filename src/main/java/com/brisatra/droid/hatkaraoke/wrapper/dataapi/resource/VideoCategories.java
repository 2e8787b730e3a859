/*
 * Lists the videoCategories resource without the auth fragments. list adds regionCode and hl to
 * the common list URL and starts a GET request that passes the JSON result to the listener.
 */
package com.brisatra.droid.hatkaraoke.wrapper.dataapi.resource;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.brisatra.droid.hatkaraoke.util.HttpRequest;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.YouTubeDataRequest;

import org.json.JSONObject;

public class VideoCategories extends BaseResource {
	private static final String RESOURCE = "videoCategories";

	// Common query parameters
	private String mRegionCode = null;
	private String mHl = null;

	
	
	public VideoCategories() {
		// Initialize common query parameters
		mRegionCode = "";
		mHl = "";
	}


	// Setter
	public void setRegionCode(String value) {
		mRegionCode = "regionCode=";
		mRegionCode += value;
	}
	
	/**
	 * For example, setHl("en") stores "hl=en".
	 */
	public void setHl(String value) {
		mHl = "hl=";
		mHl += value;
	}

	
	// Getter
	public String getRegionCode() {
		return mRegionCode;
	}
	
	public String getHl() {
		return mHl;
	}

	

	
	@Override
	public void list(Context context, HttpRequest.HttpRequestListener<JSONObject> listener) {
		String url = getBaseListUrl(RESOURCE);
		
		// Appended in this order after pageToken, and each is left out while unset. For example,
		// with only region "US" set, the URL is "...videoCategories?key=...&regionCode=US".
		url += addParameter(getRegionCode());
		url += addParameter(getHl());
		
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
