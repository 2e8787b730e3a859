/*
 * Keeps downloaded bitmaps in memory, keyed by string. clear drops the map, set recreates it when
 * needed, and get returns null both for unknown keys and after clear.
 */
package com.brisatra.droid.hatkaraoke.wrapper.dataapi;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class ThumbnailDataCache {
	private Map<String, Bitmap> mData = new HashMap<String, Bitmap>();

	public ThumbnailDataCache() {
	}

	public void clear() {
		if (null != mData) {
			mData.clear();
			mData = null;
		}
	}

	public void set(String key, Bitmap data) {
		if (null == mData) {
			mData = new HashMap<String, Bitmap>();
		}

		mData.put(key, data);
	}

	public Bitmap get(String key) {
		Bitmap ret = null;
		if (null != mData && mData.containsKey(key)) {
			ret = mData.get(key);			
		}
		return ret;
	}
}
