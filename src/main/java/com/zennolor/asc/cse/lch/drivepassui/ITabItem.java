package com.zennolor.asc.cse.lch.drivepassui;

import java.io.Serializable;

/**
 * Serializable because the item travels in fragment argument Bundles. FrameFragment calls
 * newInstance for a tab's first fragment.
 */
public interface ITabItem extends Serializable {
	/**
	 * メニューから生成される、選択された時のアクションを実装する
	 * 
	 * @return 実装する Fragment のインスタンス
	 */
	public IBaseFragment newInstance();
}
