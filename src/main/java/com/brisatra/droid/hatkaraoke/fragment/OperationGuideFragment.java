/*
 * Shows a web page in a WebView, taking the URL and the screen title from the fragment's
 * arguments. onAttach keeps the activity. onCreateView builds the WebView, shows the activity's
 * back button and overlays an OutputWarningView. onActivityCreated then loads the URL, so the
 * arguments must be set before the fragment is shown. The warning view is shown in landscape,
 * hidden in portrait, and hidden while paused.
 */
package com.brisatra.droid.hatkaraoke.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brisatra.droid.hatkaraoke.MainActivity;
import com.brisatra.droid.hatkaraoke.R;
import com.brisatra.droid.hatkaraoke.core.MyBaseFragment;
import com.brisatra.droid.hatkaraoke.core.TabItem;
import com.brisatra.droid.hatkaraoke.view.DrivingView;
import com.brisatra.droid.hatkaraoke.view.OutputWarningView;
import com.zennolor.asc.cse.lch.drivepassui.FrameDecoration;

public class OperationGuideFragment extends MyBaseFragment {

	/**
	 * Argument keys. onActivityCreated and getFrameDecoration read them with no checks, so the
	 * Bundle must hold both.
	 */
	public static final String TITLE_WEBVIEW = "TITLE_OF_SCREEN";
	public static final String URL_WEBVIEW = "URL_WEBVIEW";

	private WebView mWebview;
	/**
	 * Set in onAttach, which runs before onCreateView, so the back-button lookup there can use it.
	 * The cast fails for any activity that is not a MainActivity.
	 */
	private MainActivity context;
	LinearLayout mainLayout;
	private OutputWarningView mOutputWarningView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.fragment_operationguide,
				container, false);
		
		if(view != null){
            mainLayout = (LinearLayout) view.findViewById(R.id.operation_guide_layout);
            // The WebView is created in code and added to the layout. onDetach destroys the last
            // one; one left from an earlier view of this fragment is destroyed here.
            if (mWebview != null) {
                mWebview.destroy();
            }
            mWebview = new WebView(getContext());
            mainLayout.addView(mWebview);
        }
		

		
		if (mWebview != null) {
			WebSettings webSettings = mWebview.getSettings();
			// Turns JavaScript on and scales the page to fit the view width. A plain WebViewClient
			// keeps link navigation inside this WebView.
			webSettings.setJavaScriptEnabled(true);
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
			mWebview.setWebViewClient(new WebViewClient());
		}
		
		// The back button belongs to the activity's layout, not this fragment's view.
		Button backBtn = (Button) context
				.findViewById(R.id.backButton);
		backBtn.setVisibility(View.VISIBLE);
		
		
		mOutputWarningView = new OutputWarningView(getActivity());
		// Added to the activity's content rather than this fragment's layout. Visibility follows
		// orientation in onResume, and onPause hides it. onDestroyView removes it.
		getActivity().addContentView(mOutputWarningView, DrivingView.LAYOUT_PARAMS);
		

		return view;
	}

	/**
	 * Each onCreateView adds a new warning view to the activity, so removing it here keeps copies
	 * from piling up when the view is recreated.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((ViewGroup) mOutputWarningView.getParent()).removeView(mOutputWarningView);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mWebview.destroy();
		mWebview = null;
	}

	@Override
	public void onAttach(Activity activity) {
		context = (MainActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so mWebview has already been built and configured.
		mWebview.loadUrl(getArguments().getString(URL_WEBVIEW));
	}

	@Override
	public FrameDecoration getFrameDecoration() {
		FrameDecoration frameDecoration = new FrameDecoration();
		frameDecoration.setTitleString(getArguments().getString(TITLE_WEBVIEW));

		frameDecoration.setExtraButtonBottom(TabItem.SET_SESSION_OPENED);

		frameDecoration.setBackLabelStringResId(R.string.information);

		return frameDecoration;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		displayWarningViewByOrientation(this.getResources().getConfiguration().orientation);

	}

	@Override
	public void onPause() {
		super.onPause();
		mOutputWarningView.setVisible(false);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void displayWarningViewByOrientation(int orientation) {
		// Any orientation other than portrait or landscape leaves the visibility as it is.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			mOutputWarningView.setVisible(false);
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE){
			mOutputWarningView.setVisible(true);
		}
	}


}
