/*
 * Carries what to play, tagged as videos or a playlist, as a list of strings. It is Serializable
 * so it can go into a Bundle, as FavoriteListFragment does with it.
 */
package com.brisatra.droid.hatkaraoke.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlaybackItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<String> mData;
	private Type mType;

	public enum Type {
		VIDEOS, PLAYLIST
	};

	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to that list show
	 * through. The list must be serializable for this item to serialize.
	 */
	public PlaybackItem(Type type, List<String> data) {
		mType = type;
		mData = data;
	}

	public PlaybackItem(Type type, String data) {
		mType = type;
		mData = new ArrayList<String>(1);
		mData.add(data);
	}

	public Type getType() {
		return mType;
	}

	public List<String> getData() {
		return mData;
	}
}
