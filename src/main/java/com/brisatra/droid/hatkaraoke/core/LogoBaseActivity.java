/*
 * Base for the logo screens. It gives subclasses typed access to MyApplication and an orientation
 * lock that follows the application's video-output state.
 */
package com.brisatra.droid.hatkaraoke.core;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.brisatra.droid.hatkaraoke.MyApplication;

public class LogoBaseActivity extends Activity {

	public static final String KEY_IS_NEGOTIATION_FAILED = "keyIsNegotiationFailed";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntent();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Unchecked cast: if the application object isn't a MyApplication, this throws
	 * ClassCastException.
	 */
	public MyApplication getMyApplication() {
		return (MyApplication) getApplication();
	}

	/**
	 * Reads the video-output state on each call, so the lock only changes when this is called
	 * again.
	 */
	public void refleshScreenOrientation() {
		if (getMyApplication().isVideoOutput()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
}
