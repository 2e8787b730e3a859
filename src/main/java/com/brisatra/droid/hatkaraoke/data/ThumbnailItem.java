/*
 * Mutable holder that pairs a string tag with a bitmap; both stay null until their setters are
 * called.
 */
package com.brisatra.droid.hatkaraoke.data;

import android.graphics.Bitmap;

public class ThumbnailItem {

	private String mTag;
	private Bitmap mData;

	public ThumbnailItem() {
	}

	public void setData(Bitmap data) {
		this.mData = data;
	}

	public Bitmap getData() {
		return mData;
	}

	public void setTag(String tag) {
		this.mTag = tag;
	}

	public String getTag() {
		return mTag;
	}

}
