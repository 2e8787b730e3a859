/*
 * Base for search list queries. getBaseSearchListUrl starts from the common list URL and appends
 * the order, regionCode, safeSearch and type fragments, leaving out any that are unset. Subclasses
 * then add their own filter before sending.
 */
package com.brisatra.droid.hatkaraoke.wrapper.dataapi.resource;

public abstract class Search extends BaseResource {
	protected static final String RESOURCE = "search";

	// Common query parameters
	private String mOrder = null;
	private String mRegionCode = null;
	private String mSafeSearch = null;
	private String mType = null;
	
	
	public Search() {
		// Initialize common query parameters
		mOrder = "";
		mRegionCode = "";
		mSafeSearch = "";
		mType = "";
	}


	// Setter
	public void setOrder(String value) {
		mOrder = "order=";
		mOrder += value;
	}
	
	public void setRegionCode(String value) {
		mRegionCode = "regionCode=";
		mRegionCode += value;
	}
	
	public void setSafeSearch(String value) {
		mSafeSearch = "safeSearch=";
		mSafeSearch += value;
	}

	public void setType(String value) {
		mType = "type=";
		mType += value;
	}

	
	// Getter
	public String getOrder() {
		return mOrder;
	}
	
	public String getRegionCode() {
		return mRegionCode;
	}
	
	public String getSafeSearch() {
		return mSafeSearch;
	}

	public String getType() {
		return mType;
	}

	
	
	
	/**
	 * 
	 * HELPER METHODS
	 * 
	 */
	
	protected String getBaseSearchListUrl() {
		// The final order is key, part, fields, maxResults, pageToken, then these four. For
		// example, with only type "video" set, the URL is "...search?key=...&type=video".
		String url = getBaseListUrl(RESOURCE);
		
		url += addParameter(getOrder());
		url += addParameter(getRegionCode());
		url += addParameter(getSafeSearch());
		url += addParameter(getType());
		
		return url;
	}
	
}
