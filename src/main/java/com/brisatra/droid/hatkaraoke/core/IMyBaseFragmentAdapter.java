/*
 * Adds a full-screen switch to the base fragment adapter contract, which MyBaseFragment expects
 * its host activity to implement.
 */
package com.brisatra.droid.hatkaraoke.core;

import com.zennolor.asc.cse.lch.drivepassui.IBaseFragmentAdapter;

public interface IMyBaseFragmentAdapter extends IBaseFragmentAdapter {
	public void setFullScreen(boolean needFullScreen);
}
