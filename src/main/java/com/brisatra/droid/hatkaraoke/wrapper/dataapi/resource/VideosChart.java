/*
 * Lists videos by chart. list appends the chart, regionCode and videoCategoryId fragments to the
 * common list URL and starts a GET request that delivers the JSON result to the listener. These
 * fields are held by this class alone, separate from the same-named fields in other resources.
 */
package com.brisatra.droid.hatkaraoke.wrapper.dataapi.resource;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.brisatra.droid.hatkaraoke.util.HttpRequest;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.YouTubeDataRequest;

import org.json.JSONObject;

public class VideosChart extends Videos {
	// Common query parameters
	private String mChart = null;
	private String mRegionCode = null;
	private String mVideoCategoryId = null;


	/**
	 * Each filter starts empty, so a filter that is never set adds nothing to the URL.
	 */
	public VideosChart() {
		// Initialize common query parameters
		mChart = "";
		mRegionCode = "";
		mVideoCategoryId = "";
	}


	// Setter
	public void setChart(String value) {
		mChart = "chart=";
		mChart += value;
	}
	
	public void setRegionCode(String value) {
		mRegionCode = "regionCode=";
		mRegionCode += value;
	}
	
	public void setVideoCategoryId(String value) {
		mVideoCategoryId = "videoCategoryId=";
		mVideoCategoryId += value;
	}

	
	// Getter
	public String getChart() {
		return mChart;
	}
	
	public String getRegionCode() {
		return mRegionCode;
	}
	
	public String getVideoCategoryId() {
		return mVideoCategoryId;
	}

	
	
	
	
	@Override
	public void list(Context context, HttpRequest.HttpRequestListener<JSONObject> listener) {
		String url = getBaseListUrl(RESOURCE);
		
		// The three fragments follow pageToken in this order. For example, chart "mostPopular"
		// with region "US" gives "...videos?key=...&chart=mostPopular&regionCode=US".
		url += addParameter(getChart());
		url += addParameter(getRegionCode());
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
