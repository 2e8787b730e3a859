/*
 * Declares the contract for a parser that yields a list of playlist items and wraps parse
 * failures.
 */
package com.brisatra.droid.hatkaraoke.xmlparser;

import com.brisatra.droid.hatkaraoke.data.PlaylistItem;

import java.util.List;

public interface AtomParser {
	@SuppressWarnings("serial")
	public static class ParseException extends Exception {

		public ParseException(Exception e) {
			super(e);
		}
	}

	public List<PlaylistItem> getVideos();
}
