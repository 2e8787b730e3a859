/*
 * Forwards to MainActivity without showing anything: it starts MainActivity and then finishes, so
 * this activity does not remain on the back stack.
 */
package com.brisatra.droid.hatkaraoke;

import android.content.Intent;
import android.os.Bundle;

import com.brisatra.droid.hatkaraoke.core.LogoBaseActivity;

/**
 * Opened by TermOfUseActivity once the terms are accepted. It opens MainActivity, which reads
 * nothing from its Intent, and finishes.
 */
public class EntryActivity extends LogoBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
}
