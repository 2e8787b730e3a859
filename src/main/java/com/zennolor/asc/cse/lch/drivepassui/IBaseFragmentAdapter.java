package com.zennolor.asc.cse.lch.drivepassui;

/**
 * The replace, reset and pop methods take the same arguments as FrameFragment's replaceFragment,
 * resetFragment and popBackStack, plus the tab item to act on.
 */
public interface IBaseFragmentAdapter {

	/**
	 * メインとなる Fragment を replace する
	 */
	public void replacePrimaryFragment(IBaseFragment newPrimaryFragment,
			boolean backStack, ITabItem tabItem);

	/**
	 * メインとなる Fragment を reset する
	 */
	public void resetPrimaryFragment(IBaseFragment newPrimaryFragment, ITabItem tabItem);

	/**
	 * メインとなる Fragment を popBackStack する 
	 */
	public boolean popPrimaryFragment();

	/**
	 * フレーム部 に用意された表示を更新させる
	 */
	public void refleshFrameDecoration();

	/**
	 * UI スレッドで Runnable を実行する
	 */
	public void runOnUiThread(Runnable frameRunnable);

	/**
	 * SystemService を取得する
	 */
	public Object getSystemService(String name);
	
	public void movePrimaryFragmentTab(ITabItem tabItem, boolean withMenuBackStack, boolean clearMenuBackstack);

}
