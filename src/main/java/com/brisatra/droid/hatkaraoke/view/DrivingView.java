/*
 * Full-size wrapper that inflates the driving_view layout as its only child and shows or hides
 * itself on request.
 */
package com.brisatra.droid.hatkaraoke.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.brisatra.droid.hatkaraoke.R;

public class DrivingView extends RelativeLayout {
	/**
	 * A single shared params instance that fills the parent, for callers that add this view to a
	 * layout.
	 */
	public static final RelativeLayout.LayoutParams LAYOUT_PARAMS = 
			new RelativeLayout.LayoutParams(
				  RelativeLayout.LayoutParams.MATCH_PARENT, 
				  RelativeLayout.LayoutParams.MATCH_PARENT);

	public DrivingView(Context context) {
		super(context);
		
		RelativeLayout drivingLayout = 
				(RelativeLayout)
				LayoutInflater
				  .from(context)
				  .inflate(R.layout.driving_view, null);
		addView(drivingLayout);
	}
	
	public void setVisible(boolean visible)
	{
		if (visible) {
			setVisibility(View.VISIBLE);
		}
		else {
			// GONE removes the view from layout as well as hiding it.
			setVisibility(View.GONE);
		}
	}
}
