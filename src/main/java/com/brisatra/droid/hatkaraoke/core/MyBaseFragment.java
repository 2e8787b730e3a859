/*
 * Base fragment that ties fragments to their host activity. Full-screen requests go to the
 * activity through IMyBaseFragmentAdapter, and getParentActivity returns the host as MainActivity.
 */
package com.brisatra.droid.hatkaraoke.core;

import android.support.v4.app.Fragment;

import com.brisatra.droid.hatkaraoke.MainActivity;
import com.zennolor.asc.cse.lch.drivepassui.BaseFragment;
import com.zennolor.asc.cse.lch.drivepassui.FrameDecoration;
import com.zennolor.asc.cse.lch.drivepassui.IBaseFragment;

public abstract class MyBaseFragment extends BaseFragment implements IBaseFragment {

	@Override
	public Fragment asFragment() {
		return this;
	}

	protected IMyBaseFragmentAdapter getMyBaseFragmentAdapter() {
		// Unchecked cast: a host that doesn't implement the interface throws ClassCastException,
		// and before attachment getActivity returns null.
		return (IMyBaseFragmentAdapter) getActivity();
	}

	public void setFullScreen(boolean needFullScreen) {
		getMyBaseFragmentAdapter().setFullScreen(needFullScreen);
	}

	/**
	 * Same unchecked cast, this time to MainActivity, so it works only when hosted there.
	 */
	public MainActivity getParentActivity(){
		return (MainActivity)getActivity();
	}
	@Override
	public abstract FrameDecoration getFrameDecoration();


}
