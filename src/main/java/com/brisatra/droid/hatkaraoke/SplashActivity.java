/*
 * A launch-chain step with no screen of its own: onCreate hands control to TermOfUseActivity and
 * ends this activity right after starting it.
 */
package com.brisatra.droid.hatkaraoke;

import android.content.Intent;
import android.os.Bundle;

import com.brisatra.droid.hatkaraoke.core.LogoBaseActivity;

/**
 * Opened by PLActivity. Shows nothing of its own: it opens TermOfUseActivity and finishes, so
 * leaving the app later does not come back here.
 */
public class SplashActivity extends LogoBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, TermOfUseActivity.class);
		startActivity(intent);
		finish();
	}
}
