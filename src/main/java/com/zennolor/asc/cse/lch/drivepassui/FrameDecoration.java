/*
 * Holds what a fragment wants shown in the surrounding frame: a title and a back label, each given
 * either as a string resource id or as a literal string, plus lists of extra buttons for the left
 * and right of the title and for the bottom. Setting one form of the title or back label clears
 * the other form, the resource id to 0 and the string to null, so after any setter only the form
 * just given holds a value.
 */
package com.zennolor.asc.cse.lch.drivepassui;

import java.util.List;

/**
 * Fragment の属性
 * 
 */
public class FrameDecoration {
	
	private int mTitleStringResId;
	private int mBackLabelStringResId;
	private String mTitleString;
	private String mBackLabelString;
	/**
	 * The left and right lists are stored by reference as passed in; the getters return them as
	 * List<? extends ButtonItem>, to which callers cannot add ButtonItem elements.
	 */
	private List<? extends ButtonItem> mExtraButtonTitleLeft;
	private List<? extends ButtonItem> mExtraButtonTitleRight;
	/**
	 * Unlike the other two lists this one is public and plainly typed, so it can be changed
	 * directly as well as through its setter.
	 */
	public List<ButtonItem> mExtraButtonBottom;

	
	public int getTitleStringResId() {
		return mTitleStringResId;
	}
	public void setTitleStringResId(int mTitleStringResId) {
		this.mTitleString = null;
		this.mTitleStringResId = mTitleStringResId;
	}
	public int getBackLabelStringResId() {
		return mBackLabelStringResId;
	}
	public void setBackLabelStringResId(int mBackLabelStringResId) {
		this.mBackLabelString = null;
		this.mBackLabelStringResId = mBackLabelStringResId;
	}
	public String getTitleString() {
		return mTitleString;
	}
	public void setTitleString(String mTitleString) {
		// 0 serves as the cleared resource id.
		this.mTitleStringResId = 0;
		this.mTitleString = mTitleString;
	}
	public String getBackLabelString() {
		return mBackLabelString;
	}
	public void setBackLabelString(String mBackLabelString) {
		this.mBackLabelStringResId = 0;
		this.mBackLabelString = mBackLabelString;
	}
	public List<? extends ButtonItem> getExtraButtonTitleLeft() {
		return mExtraButtonTitleLeft;
	}
	public void setExtraButtonTitleLeft(List<ButtonItem> extraButtonTitleLeft) {
		this.mExtraButtonTitleLeft = extraButtonTitleLeft;
	}
	public List<? extends ButtonItem> getExtraButtonTitleRight() {
		return mExtraButtonTitleRight;
	}
	public void setExtraButtonTitleRight(List<ButtonItem> extraButtonTitleRight) {
		this.mExtraButtonTitleRight = extraButtonTitleRight;
	}
	public List<ButtonItem> getExtraButtonBottom() {
		return mExtraButtonBottom;
	}
	public void setExtraButtonBottom(List<ButtonItem> extraButtonBottom) {
		this.mExtraButtonBottom = extraButtonBottom;
	}
	
	

}
