/*
 * Keeps no state, so the constructor and both lifecycle calls return at once.
 */
package com.startapp.android.publish;

import android.content.Context;

/**
 * Stand-in for the StartApp ads SDK: the ad object MainActivity keeps and forwards its lifecycle
 * to. It shows no ads and does nothing.
 */
public class StartAppAd {
	/**
	 * Built in MainActivity's field initializer, before onCreate: the context is not used.
	 */
	public StartAppAd(Context context) {
	}

	public void onResume() {
	}

	public void onPause() {
	}
}
