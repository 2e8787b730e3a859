/*
 * Hosts one tab's stack of content fragments in a child FragmentManager, shown in
 * R.id.frameLayout. The tab item is read from the arguments under EXTRA_MENU_ITEM and must be set
 * before onCreate. On a resume that finds the container empty, the tab item creates the starting
 * fragment. resetFragment and replaceFragment copy the same tab item into the new fragment's
 * arguments, while onClickExtraButton and getFrameDecoration forward to whichever fragment
 * currently fills the container.
 */
package com.zennolor.asc.cse.lch.drivepassui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FrameFragment extends Fragment {
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fails early when the arguments lack a tab item, since onResume, resetFragment and
		// replaceFragment all depend on it.
		if (getTabItem() == null) {
			throw new RuntimeException("menuItem is not set.");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_frame, null);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		IBaseFragment currentFragment = this.getCurrentFragment();

		// Only an empty container is filled, so coming back to this fragment keeps the content and
		// back stack left before.
		if (currentFragment == null) {
			/** MenuItem を調査して初期化 */
			ITabItem menuItem = (ITabItem) this.getArguments().getSerializable(IBaseFragment.EXTRA_MENU_ITEM);
			this.resetFragment(menuItem.newInstance());
		}
	}

	/**
	 * Fragment の戻る用スタック数を取得
	 * @return 	スタック数
	 */
	public int getBackStaskEntryCount() {
		FragmentManager fragMan = this.getChildFragmentManager();
		return fragMan.getBackStackEntryCount();
	}
	
	/**
	 * 1段戻る
	 * @return	戻ったかどうか
	 */
	public boolean popBackStack() {
		FragmentManager fragMan = this.getChildFragmentManager();
		// Returns false on an empty stack, so the caller learns that nothing was popped.
		if (fragMan.getBackStackEntryCount() >= 1) {
			fragMan.popBackStack();
			return true;
        } else {
        	return false;
        }
	}

	/**
	 * Fragment をリセット
	 * @param newFragment	交換相手の Fragment
	 */
	public void resetFragment(IBaseFragment newFragment) {
		// A fragment created without arguments gets an empty Bundle so that the tab item can be
		// stored in it.
		if (newFragment.asFragment().getArguments() == null) {
			newFragment.asFragment().setArguments(new Bundle());
		}
		newFragment.asFragment().getArguments().putSerializable(IBaseFragment.EXTRA_MENU_ITEM, this.getTabItem());
		// Back スタックを破棄
		FragmentManager fragMan = this.getChildFragmentManager();
		// popBackStack only queues the pop, so the count stays the same inside the loop and one
		// pop is queued per entry present at the start.
		for(int i = 0; i < fragMan.getBackStackEntryCount(); i++) {
			fragMan.popBackStack();
		}
		FragmentTransaction fragTra = fragMan.beginTransaction();
		// Committed without addToBackStack, so the new fragment becomes the root of this tab's
		// stack.
		fragTra.replace(R.id.frameLayout, newFragment.asFragment());
		fragTra.commit();
	}

	/**
	 * Fragment を交換
	 * @param newFragment	交換相手の Fragment
	 * @param backStack		Back スタックに積むかどうか
	 */
	public void replaceFragment(IBaseFragment newFragment, boolean backStack) {
		if (newFragment.asFragment().getArguments() == null) {
			newFragment.asFragment().setArguments(new Bundle());
		}
		newFragment.asFragment().getArguments().putSerializable(IBaseFragment.EXTRA_MENU_ITEM, this.getTabItem());

		FragmentManager fragMan = this.getChildFragmentManager();
		FragmentTransaction fragTra = fragMan.beginTransaction();
		// With backStack true, a later popBackStack brings back the fragment being replaced here.
		if (backStack) {
			fragTra.addToBackStack(null);
		}
		fragTra.replace(R.id.frameLayout, newFragment.asFragment());
		fragTra.commit();
	}
	
	public void onClickExtraButton(int buttonId) {
		IBaseFragment currentBaseFragment = this.getCurrentFragment();
		if (currentBaseFragment != null) {
			((BaseFragment) currentBaseFragment).onClickExtraButton(buttonId);
		}
	}

	/**
	 * 自分の MenuItem を取得する
	 * @return	MenuItem
	 */
	public ITabItem getTabItem() {
		return (ITabItem) this.getArguments().getSerializable(IBaseFragment.EXTRA_MENU_ITEM);
	}

	/**
	 * 現在表示されている Fragment の FrameDecoration を取得
	 * @return	フレーム属性
	 */
	public FrameDecoration getFrameDecoration() {
		FrameDecoration result = null;
		IBaseFragment curentFragment = this.getCurrentFragment();
		if (curentFragment != null) {
			result = curentFragment.getFrameDecoration();
		}
		return result;
	}
	
	public IBaseFragment getCurrentFragment() {
		// Returns null while the container is empty, as before the first onResume fills it.
		return (IBaseFragment) this.getChildFragmentManager().findFragmentById(R.id.frameLayout);
	}

}
