/*
 * Turns three intent extras into a Facebook sharer URL and hands it to whatever handles
 * ACTION_VIEW. The activity itself shows nothing and ends inside onCreate.
 */
package com.brisatra.droid.hatkaraoke.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Shares an uploaded post on Facebook without the Facebook SDK: it opens Facebook's web sharer
 * with the post's page as the link and its title and content as the quote, then finishes.
 * Started with the String extras FB_POST_ID, FB_POST_TILE and FB_POST_CONTENT.
 */
public class PostFacebookActivity extends Activity {

	private static final String POST_URL = "http://karaoke-site.example/?p=";
	private static final String SHARER_URL = "https://www.facebook.com/sharer/sharer.php";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = getIntent();
		String link = POST_URL + data.getStringExtra("FB_POST_ID");
		// A missing extra is concatenated as the text "null".
		String quote = data.getStringExtra("FB_POST_TILE") + "\n" + data.getStringExtra("FB_POST_CONTENT");
		// appendQueryParameter percent-encodes each value, so the link's own ? and = and the
		// quote's newline stay inside their parameters.
		Uri uri = Uri.parse(SHARER_URL).buildUpon()
				.appendQueryParameter("u", link)
				.appendQueryParameter("quote", quote)
				.build();
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
		finish();
	}
}
