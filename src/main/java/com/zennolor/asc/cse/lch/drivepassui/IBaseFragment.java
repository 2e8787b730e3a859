package com.zennolor.asc.cse.lch.drivepassui;

import android.support.v4.app.Fragment;

public interface IBaseFragment {

	/**
	 * FrameFragment stores its ITabItem in each child's arguments under this key. The item is
	 * Serializable, so it fits in the Bundle.
	 */
	public static final String EXTRA_MENU_ITEM = "menuItem";

	/**
	 * 付加属性を取得
	 * 
	 * @return 付加属性
	 */
	public FrameDecoration getFrameDecoration();

	/**
	 * 自分を Fragment として取得
	 * 
	 * @return Fragment
	 */
	public Fragment asFragment();

	/**
	 * メニューアイテムを取得
	 * 
	 * @return メニューアイテム
	 */
	public ITabItem getTabItem();

	/**
	 * 拡張ボタンを押したときのハンドリング
	 * 
	 * @param resourceId
	 *            ResourceID
	 */
	public boolean onClickExtraButton(int resourceId);

	/**
	 * Fragment に用意された表示を更新させる
	 */
	public void refleshFrameDecoration();

}
