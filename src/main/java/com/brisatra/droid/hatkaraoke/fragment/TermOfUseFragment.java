/*
 * Shows the terms-of-use screen and makes the activity's back button visible. It also adds a
 * warning view to the activity's content, outside this fragment's layout. The warning is shown in
 * landscape and hidden in portrait; onResume and onConfigurationChanged apply the current
 * orientation. onPause hides it, and onDestroyView removes it from the activity.
 */
package com.brisatra.droid.hatkaraoke.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brisatra.droid.hatkaraoke.MainActivity;
import com.brisatra.droid.hatkaraoke.R;
import com.brisatra.droid.hatkaraoke.core.MyBaseFragment;
import com.brisatra.droid.hatkaraoke.core.TabItem;
import com.brisatra.droid.hatkaraoke.view.DrivingView;
import com.brisatra.droid.hatkaraoke.view.OutputWarningView;
import com.zennolor.asc.cse.lch.drivepassui.FrameDecoration;

/**
 * 利用規約の画面
 */
public class TermOfUseFragment extends MyBaseFragment {

    // フィールド
    // ----------------------------------------------------------------
    //
    // 横向き時に出す警告表示
    private OutputWarningView mOutputWarningView = null;

    /**
     * Set in onAttach, which runs before onCreateView reads it.
     */
    private MainActivity context;
    // ----------------------------------------------------------------


    // Overridden
    // ----------------------------------------------------------------
    //
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_term_of_use, container, false);
        // 利用規約のバックボタンを表示させる
        Button backBtn = (Button) context.findViewById(R.id.backButton);
        backBtn.setVisibility(View.VISIBLE);

        // A new view is added on each onCreateView; onDestroyView removes it, so repeated view
        // creation does not stack warnings.
        mOutputWarningView = new OutputWarningView(getActivity());
        // The warning view goes into the activity's content above its existing layout, not into
        // this fragment's view. onDestroyView removes it.
        getActivity().addContentView(mOutputWarningView, DrivingView.LAYOUT_PARAMS);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((ViewGroup) mOutputWarningView.getParent()).removeView(mOutputWarningView);
    }



    @Override
    public FrameDecoration getFrameDecoration() {
        FrameDecoration frameDecoration = new FrameDecoration();
        frameDecoration.setTitleStringResId(R.string.term_of_use);
        frameDecoration.setExtraButtonBottom(TabItem.SET_SESSION_OPENED);
        frameDecoration.setBackLabelStringResId(R.string.information);
        return frameDecoration;
    }

    @Override
    public void onAttach(Activity activity) {
        // The host activity must be a MainActivity, or this cast throws ClassCastException.
        context = (MainActivity) activity;
        super.onAttach(activity);
    }

    // 画面表示
    @Override
    public void onResume() {
        super.onResume();
        // This restores the warning, because onPause hides it whatever the orientation.
        displayWarningViewByOrientation(getResources().getConfiguration().orientation);
    }

    @Override
    public void onPause() {
        super.onPause();
        mOutputWarningView.setVisible(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This runs only when the activity handles configuration changes itself; otherwise the
        // activity is recreated and onResume applies the orientation.
        displayWarningViewByOrientation(newConfig.orientation);
    }

    // Private
    // ----------------------------------------------------------------
    //
    private void displayWarningViewByOrientation(int orientation) {
        // Any orientation other than portrait or landscape leaves the warning as it is.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 画面が縦向きになった
            mOutputWarningView.setVisible(false);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 画面が横向きになった
            mOutputWarningView.setVisible(true);
        }
    }




}
