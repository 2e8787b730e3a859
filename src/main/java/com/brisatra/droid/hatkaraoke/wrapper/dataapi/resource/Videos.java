/*
 * Gives its list subclasses the shared videos resource name and adds no parameters of its own.
 */
package com.brisatra.droid.hatkaraoke.wrapper.dataapi.resource;

public abstract class Videos extends BaseResource {
	protected static final String RESOURCE = "videos";

	
	public Videos() {
		
	}
	
}
