/*
 * Puts a terms-of-use screen in front of EntryActivity. While the stored preference says the terms
 * still need showing, it shows them with agree and disagree buttons. Otherwise it forwards
 * straight to EntryActivity with no transition animation. Agreeing clears that preference so later
 * launches skip the screen, and disagreeing only closes it.
 */
package com.brisatra.droid.hatkaraoke;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.brisatra.droid.hatkaraoke.util.MyPreferences;
import com.brisatra.droid.hatkaraoke.view.ScrollViewBottom;

public class TermOfUseActivity extends Activity {

	private MyPreferences mPref = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPref = new MyPreferences(this);
		// Checked in onCreate before any layout is set, so the forwarding branch never inflates
		// the terms screen.
		if (mPref.isUserPolicyDispSetting()) {
			setContentView(R.layout.activity_term_of_use);
			ScrollViewBottom srollViewBottom = (ScrollViewBottom) findViewById(R.id.term_of_use_scroll_view_bottom);
			Button agreeBtn = (Button) findViewById(R.id.accept_yes_button);
			Button disagreeBtn = (Button) findViewById(R.id.accept_no_button);
			// The scroll view is given the agree button before that button's click handler is
			// attached.
			srollViewBottom.setListenerButton(agreeBtn);
			agreeBtn.setOnClickListener(agreeBtnOnclick);
			disagreeBtn.setOnClickListener(disagreeBtnOnclick);
		} else {
			Intent intent = new Intent(this, EntryActivity.class);
			// finish() and overridePendingTransition(0, 0) follow, so this activity leaves no
			// back-stack entry and no visible switch animation.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(intent);
			finish();
			overridePendingTransition(0, 0);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Portrait is requested again on every resume, not only at creation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Empty, so back neither accepts nor declines; only the two buttons leave this screen.
	 */
	@Override
	public void onBackPressed() {
	}

	private OnClickListener agreeBtnOnclick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The flag is written and committed before leaving, so the next onCreate reads false
			// and forwards at once.
			mPref.edit();
			mPref.putUserPolicyDispSetting(false);
			mPref.commit();
			Intent intent = new Intent(TermOfUseActivity.this,
					EntryActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(intent);
			finish();
			overridePendingTransition(0, 0);
		}
	};

	private OnClickListener disagreeBtnOnclick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only closes this screen; the preference stays set, so the terms appear again on the
			// next launch.
			finish();
		}
	};
}
