/*
 * Builds query URLs for a REST API from settable parameters and leaves sending the request to
 * subclasses through list. Each setter stores a whole "name=value" fragment, and each field starts
 * as an empty string. That lets getBaseListUrl pass every fragment to addParameter, which drops
 * the empty ones and puts "&" before the rest.
 */
package com.brisatra.droid.hatkaraoke.wrapper.dataapi.resource;

import android.content.Context;

import com.brisatra.droid.hatkaraoke.util.HttpRequest;
import com.brisatra.droid.hatkaraoke.util.StringUtil;

import org.json.JSONObject;

public abstract class BaseResource {
	protected static final String BASE_URL = "https://www.googleapis.com/youtube/v3";

	
	public static final int MAX_RESULTS = 20;
	
	// Common query parameters
	private String mPart = null;
	private String mFields = null;
	private String mMaxResults = null;
	private String mNextPageToken = null;
	
	
	public BaseResource() {
		// Initialize common query parameters
		mPart = "";
		mFields = "";
		mMaxResults = "";
		mNextPageToken = "";
	}


	// Setter
	public void setPart(String value) {
		mPart = "part=";
		mPart += value;
	}
	
	public void setFields(String value) {
		mFields = "fields=";
		mFields += value;
	}
	
	public void setMaxResults(int value) {
		mMaxResults = "maxResults=";
		mMaxResults += String.valueOf(value);
	}

	public void setNextPageToken(String value) {
		mNextPageToken = "pageToken=";
		mNextPageToken += value;
	}
	

	// Getter
	public String getPart() {
		return mPart;
	}
	
	public String getFields() {
		return mFields;
	}
	
	public String getMaxResults() {
		return mMaxResults;
	}

	public String getNextPageToken() {
		return mNextPageToken;
	}
	

	
	public abstract void list(Context context, HttpRequest.HttpRequestListener<JSONObject> listener);
	
	
	
	
	/**
	 * 
	 * HELPER METHODS
	 * 
	 */
	
	protected String getBaseUrl(String resource) {
		// When the youtube.api system property is set, it replaces the endpoint root. The key
		// parameter always comes first after "?", so every later fragment can begin with "&".
		return System.getProperty("youtube.api", BASE_URL) + "/" + resource + "?key=YOUR_YOUTUBE_DATA_API_KEY";
	}
	
	protected String getBaseListUrl(String resource) {
		String url = getBaseUrl(resource);
		
		// The order is fixed: part, fields, maxResults, pageToken. For example, with only part set
		// to "snippet", the URL ends "...?key=...&part=snippet".
		String[] paramaters = {getPart(), getFields(), getMaxResults(), getNextPageToken()};
		
		for (String parameter : paramaters) {
			url += addParameter(parameter);
		}
		
		return url;
	}
	
	protected String addParameter(String parameter) {
		String ret = "";
		
		// A parameter whose setter was never called is still the empty string from the
		// constructor, so nothing is appended for it.
		if (!StringUtil.isEmpty(parameter)) {
			ret += "&";
			ret += parameter;
		}
		
		return ret;
	}
}
