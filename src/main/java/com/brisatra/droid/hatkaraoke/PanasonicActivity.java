/*
 * Shows a logo image for 1.5 seconds, then opens PLActivity and finishes, so it is the step before
 * PLActivity in the startup chain. The timer works as in PLActivity: it is posted on a new Handler
 * in onResume and removed in onPause, so a paused screen never moves on. The logo drawable follows
 * the current orientation and is swapped on each configuration change.
 */
package com.brisatra.droid.hatkaraoke;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.brisatra.droid.hatkaraoke.core.LogoBaseActivity;

public class PanasonicActivity extends LogoBaseActivity {

	/**
	 * Delay in milliseconds, half of PLActivity's 3000.
	 */
	private static final int WAITING_TIME_LENGTH = 1500;
	private Handler mHandler = null;
	private ImageView mLogoImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_panasonic);
		mLogoImage = (ImageView) findViewById(R.id.panasonic_logo);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mHandler = new Handler();
		mHandler.postDelayed(splashHandler, WAITING_TIME_LENGTH);
		drawForOrientation(this.getResources().getConfiguration().orientation);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mHandler.removeCallbacks(splashHandler);
	}

	/**
	 * Empty, so back can't skip or close the logo.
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
	 * Only portrait and landscape change the image; any other value keeps the current one.
	 */
	private void drawForOrientation(int orientation) {
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			mLogoImage.setImageResource(R.drawable.dp_01_ci_port);
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mLogoImage.setImageResource(R.drawable.dp_01_ci_land);
		}
	}

	private final Runnable splashHandler = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent(getApplication(), PLActivity.class);
			startActivity(intent);
			finish();
		}
	};
}
