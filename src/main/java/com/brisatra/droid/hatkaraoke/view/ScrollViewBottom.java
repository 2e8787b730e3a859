/*
 * Registers one button and disables it. After that, both onLayout and onScrollChanged run
 * checkBottom, which compares the scroll position with how far the content overflows the padded
 * view.
 */
package com.brisatra.droid.hatkaraoke.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

/**
 * A ScrollView that keeps a button disabled until its text has been scrolled to the end. Text
 * that fits without scrolling enables the button at the first layout.
 */
public class ScrollViewBottom extends ScrollView {

	private Button mButton = null;

	public ScrollViewBottom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Disables the button now; the next layout or scroll that shows the end of the text enables
	 * it.
	 */
	public void setListenerButton(Button button) {
		mButton = button;
		mButton.setEnabled(false);
		// requestLayout forces an onLayout pass, so content that already fits enables the button
		// without any scrolling.
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		checkBottom();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		checkBottom();
	}

	private void checkBottom() {
		// Once enabled, the button stays enabled.
		if (mButton != null && !mButton.isEnabled()) {
			View child = getChildAt(0);
			// The same scroll range ScrollView uses: text that fits gives zero or less.
			if (child == null
					|| child.getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()) <= getScrollY()) {
				mButton.setEnabled(true);
			}
		}
	}
}
