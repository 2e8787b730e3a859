/*
 * Adds access_token and mine fragments to the list URL that BaseResource builds. They go after the
 * common parameters and before any parameter a subclass appends.
 */
package com.brisatra.droid.hatkaraoke.wrapper.dataapi.resource;

public abstract class BaseResourceUsingAuth extends BaseResource {
	// Common query parameters
	private String mAccessToken = null;
	private String mMine = null;
	

	public BaseResourceUsingAuth() {
		// Initialize common query parameters
		mAccessToken = "";
		mMine = "";
	}

	
	// Setter
	public void setAccessToken(String value) {
		mAccessToken = "access_token=";
		mAccessToken += value;
	}
	
	/**
	 * The boolean is written as "mine=true" or "mine=false". After this call the fragment is never
	 * empty, so it goes into every later list URL.
	 */
	public void setMine(boolean value) {
		mMine = "mine=";
		mMine += String.valueOf(value);
	}
	
	
	// Getter
	public String getAccessToken() {
		return mAccessToken;
	}
	
	public String getMine() {
		return mMine;
	}

	
	
	
	/**
	 * 
	 * HELPER METHODS
	 * 
	 */
	
	@Override
	protected String getBaseListUrl(String resource) {
		String url = super.getBaseListUrl(resource);
		
		url += addParameter(getAccessToken());
		url += addParameter(getMine());
		
		return url;
	}
}
