/*
 * Shows a full-screen background for three seconds, then opens SplashActivity and finishes itself.
 * Each onResume posts the delayed jump on a fresh Handler, and onPause removes it. Leaving the
 * screen early therefore stops the timer, and coming back starts a new three-second wait. The
 * background drawable is picked for portrait or landscape on resume and again on each
 * configuration change.
 */
package com.brisatra.droid.hatkaraoke;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.brisatra.droid.hatkaraoke.core.LogoBaseActivity;

public class PLActivity extends LogoBaseActivity {
	/**
	 * Delay in milliseconds before the jump to SplashActivity.
	 */
	private static final int WAITING_WARNNING_TIME_LENGTH = 3000;
	private RelativeLayout mBgLayout = null;
	private Handler mHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acticity_pl);

		mBgLayout = (RelativeLayout) findViewById(R.id.pl_layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mHandler = new Handler();
		// The wait restarts in full on every resume, so a screen paused after two seconds still
		// waits another 3000 ms when it returns.
		mHandler.postDelayed(warningLogoHandler, WAITING_WARNNING_TIME_LENGTH);
		drawForOrientation(this.getResources().getConfiguration().orientation);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Without this removal, the runnable would still fire after the user left and start
		// SplashActivity from the background.
		mHandler.removeCallbacks(warningLogoHandler);
	}

	/**
	 * Left empty, so the back key neither closes this screen nor cancels the pending jump.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawForOrientation(newConfig.orientation);
	}

	/**
	 * Any orientation other than portrait or landscape leaves the current background unchanged.
	 */
	private void drawForOrientation(int orientation) {
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			mBgLayout.setBackgroundResource(R.drawable.dp_01_bg_st_port);
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mBgLayout.setBackgroundResource(R.drawable.dp_01_bg_st_land);
		}
	}

	private final Runnable warningLogoHandler = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent(getApplication(), SplashActivity.class);
			startActivity(intent);
			// Finishing keeps this screen off the back stack behind SplashActivity.
			finish();
		}
	};
}
