/*
 * Base for pages shown inside a tab's frame. It reads its tab item from its arguments and forwards
 * navigation and decoration requests to the hosting activity, cast to IBaseFragmentAdapter.
 * onCreate throws when no tab item is set, and each resume asks the activity to rebuild the title
 * bar. Subclasses supply getFrameDecoration.
 */
package com.zennolor.asc.cse.lch.drivepassui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment implements IBaseFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getTabItem() == null) {
			throw new RuntimeException("menuItem is not set.");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on each resume so the bars always reflect the page that is now visible.
		refleshFrameDecoration();
	}

	@Override
	public Fragment asFragment() {
		return this;
	}

	/**
	 * The host activity must implement IBaseFragmentAdapter, or the cast throws
	 * ClassCastException.
	 */
	private IBaseFragmentAdapter getBaseFragmentAdapter() {
		return (IBaseFragmentAdapter) getActivity();
	}

	public Context getContext() {
		return getActivity();
	}

	public void runOnUiThread(Runnable action) {
		getBaseFragmentAdapter().runOnUiThread(action);
	}

	public void moveFrameFocus(ITabItem tabItem, boolean allowBackMenuStack, boolean clearMenuBackStack) {
		getBaseFragmentAdapter().movePrimaryFragmentTab(tabItem, allowBackMenuStack, clearMenuBackStack);
	}

	/**
	 * Passes this page's own tab, so the new page lands in the same tab's frame.
	 */
	public void resetPrimaryFragment(IBaseFragment baseFragment) {
		getBaseFragmentAdapter().resetPrimaryFragment(baseFragment, getTabItem());
	}

	public boolean popPrimaryFragment() {
		return getBaseFragmentAdapter().popPrimaryFragment();
	}

	public void replacePrimaryFragment(IBaseFragment baseFragment, boolean withBackStack) {

		getBaseFragmentAdapter().replacePrimaryFragment(baseFragment, withBackStack, getTabItem());
	}

	@Override
	public void refleshFrameDecoration() {
		getBaseFragmentAdapter().refleshFrameDecoration();
	}

	@Override
	public boolean onClickExtraButton(int buttonId) {
		return false;
	}

	/**
	 * Arguments must be set before onCreate; if there are none, getArguments() returns null and
	 * this call throws NullPointerException.
	 */
	@Override
	public ITabItem getTabItem() {
		return (ITabItem) getArguments().getSerializable(EXTRA_MENU_ITEM);
	}

	@Override
	public abstract FrameDecoration getFrameDecoration();
}
