/*
 * Hosts one FrameFragment per tab item in the fragmentsLayout container and switches between them,
 * with a title bar and button rows built from the current frame's FrameDecoration. A frame is
 * created on its tab's first visit and then cached, so switching back reattaches the same frame
 * with its own back stack, while a list records the order of visited tabs. A back press first pops
 * the frame's inner stack, then optionally steps back through the visited tabs, and otherwise
 * finishes the activity. Every decoration button carries its ButtonItem as its view tag and goes
 * through dispatchExtraButtonEvent. onCreate must run before any tab method, since it creates the
 * collections.
 */
package com.zennolor.asc.cse.lch.drivepassui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseActivity extends FragmentActivity implements IBaseFragmentAdapter {

	protected FrameFragment getCurrentFragment() {
		return (FrameFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentsLayout);
	}

	private int mLayoutResourceId;

	/**
	 * Maps each tab to its frame; as a HashMap, it relies on ITabItem's equals and hashCode.
	 */
	private Map<ITabItem, FrameFragment> mFragmentHolder;

	private ITabItem mCurrentMenuItem;

	/**
	 * Holds each visited tab at most once, most recent last; visiting A, B, A leaves [B, A].
	 */
	private List<ITabItem> mMenuItemStack;

	/**
	 * Maps button id to view for the current decoration only; a later button with the same id
	 * replaces an earlier one.
	 */
	private SparseArray<View> mExtraButtonsViewMap;

	private View mBlockControllingView;

	private boolean mFullScreen;

	/**
	 * Built in onCreate with id -1 so that the layout's fixed back button goes through
	 * dispatchExtraButtonEvent like the decoration buttons.
	 */
	private ButtonItem mDummyBackButtonItem;

	public BaseActivity() {
		super();
		setLayoutResourceId(R.layout.activity_main);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backButton:
				dispatchExtraButtonEvent(mDummyBackButtonItem);
				break;
			}
		}
	};

	/**
	 * Takes effect only if called before onCreate, which passes the id to setContentView.
	 */
	public void setLayoutResourceId(int layoutResourceId) {
		this.mLayoutResourceId = layoutResourceId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must contain backButton, blockControllingView and connection_icon, because
		// the calls below dereference findViewById without null checks.
		setContentView(mLayoutResourceId);

		mMenuItemStack = new ArrayList<ITabItem>();

		mFragmentHolder = new HashMap<ITabItem, FrameFragment>();

		mExtraButtonsViewMap = new SparseArray<View>();

		mBlockControllingView = findViewById(R.id.blockControllingView);

		findViewById(R.id.backButton).setOnClickListener(mOnClickListener);

		mDummyBackButtonItem = ButtonItem.createBackButton(-1, R.string.btn_back, R.drawable.fb_head_btn_back_1);

		setNegotiationIcon(false);
	}

	/**
	 * When true, a back press with no frame history returns to the previously visited tab instead
	 * of finishing.
	 */
	private boolean mEnableTabBackstack = false;

	private void updateBackButtonVisiblity(boolean isBackStackOn) {
		int visiblity = isBackStackOn ? View.VISIBLE : View.GONE;
		findViewById(R.id.backButton).setVisibility(visiblity);
	}

	@Override
	public void onBackPressed() {
		// With no tab selected yet, back does nothing and the activity stays open.
		if (mCurrentMenuItem != null) {
			// back the fragment page
			FrameFragment ff = getFrameFragment();
			if (ff.popBackStack()) {
				boolean isBackStackOn = (ff.getBackStaskEntryCount() > 1);
				updateBackButtonVisiblity(isBackStackOn);

				// back the menu item.
			} else if (mEnableTabBackstack && mMenuItemStack.size() > 1) {

				// Drops the current tab and reselects the previous one. With [A, B], this leaves
				// [A] with A current, and movePrimaryFragmentTab then removes and re-appends A, so
				// the list stays [A].
				mMenuItemStack.remove(mMenuItemStack.size() - 1);
				mCurrentMenuItem = mMenuItemStack.get(mMenuItemStack.size() - 1);
				movePrimaryFragmentTab(mCurrentMenuItem, true, false);

			} else {
				finish();
			}
		}

	}

	@Override
	public void movePrimaryFragmentTab(ITabItem tabItem, boolean withMenuBackStack, boolean clearMenuBackstack) {
		mCurrentMenuItem = tabItem;

		if (clearMenuBackstack) {
			mMenuItemStack.clear();
		}

		// Removing before appending keeps each tab in the list once and moves it to the end.
		if (withMenuBackStack) {
			mMenuItemStack.remove(mCurrentMenuItem);
			mMenuItemStack.add(mCurrentMenuItem);
		}

		FragmentManager fragmentManager = getSupportFragmentManager();
		FrameFragment currentFragment = getFrameFragment();
		FrameFragment nextFragment = mFragmentHolder.get(tabItem);
		boolean newlyCreated = false;

		// On first visit the frame gets the tab under EXTRA_MENU_ITEM, the same key
		// BaseFragment.getTabItem reads.
		if (nextFragment == null) {
			newlyCreated = true;

			nextFragment = new FrameFragment();
			nextFragment.setArguments(new Bundle());
			nextFragment.getArguments().putSerializable(IBaseFragment.EXTRA_MENU_ITEM, tabItem);

			mFragmentHolder.put(tabItem, nextFragment);
		}

		// Reselecting the tab already shown changes nothing, including the back-button visibility.
		if (currentFragment != nextFragment) {
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			if (currentFragment != null) {
				// Detaching rather than removing keeps the frame's state and back stack for when
				// its tab is chosen again.
				fragmentTransaction.detach(currentFragment);
			}

			// A new frame has no history, so back is hidden; a reattached frame shows back if it
			// holds any entry.
			if (newlyCreated) {
				fragmentTransaction.add(R.id.fragmentsLayout, nextFragment);
				updateBackButtonVisiblity(false);
			} else {
				fragmentTransaction.attach(nextFragment);
				boolean isBackStackOn = (nextFragment.getBackStaskEntryCount() > 0);
				updateBackButtonVisiblity(isBackStackOn);
			}

			// The commit runs later, so callers that need the new frame at once must execute
			// pending transactions first, as the two methods below do.
			fragmentTransaction.commit();
		}
	}

	/**
	 * Switches to the tab and records it in the visited list, hands the fragment to the frame's
	 * resetFragment, and hides the back button.
	 */
	@Override
	public void resetPrimaryFragment(IBaseFragment baseFragment, ITabItem tabItem) {

		movePrimaryFragmentTab(tabItem, true, false);
		// Runs the tab switch now, so that the frame found below is the tab's own.
		getSupportFragmentManager().executePendingTransactions();

		FrameFragment ff = getFrameFragment();
		ff.resetFragment(baseFragment);
		updateBackButtonVisiblity(false);
	}

	/**
	 * The back button is shown only when the replacement goes on the back stack; otherwise it
	 * keeps the visibility set by movePrimaryFragmentTab.
	 */
	@Override
	public void replacePrimaryFragment(IBaseFragment baseFragment, boolean withBackStack, ITabItem tabItem) {

		movePrimaryFragmentTab(tabItem, true, false);
		getSupportFragmentManager().executePendingTransactions();

		FrameFragment ff = getFrameFragment();

		ff.replaceFragment(baseFragment, withBackStack);

		if (withBackStack) {
			updateBackButtonVisiblity(true);
		}
	}

	/**
	 * Pops the frame in the container without touching back-button visibility, unlike
	 * onBackPressed; returns false when no frame is there.
	 */
	@Override
	public boolean popPrimaryFragment() {
		FrameFragment ff = (FrameFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentsLayout);
		if (ff != null) {
			return ff.popBackStack();
		}
		return false;
	}

	protected FrameDecoration getFrameDecoration() {
		FrameFragment ff = (FrameFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentsLayout);
		return ff != null ? ff.getFrameDecoration() : null;
	}

	/**
	 * Rebuilds the title, the back label and three button rows from the current decoration. A
	 * resource id above zero wins over a plain string. With no decoration, the title is blank, the
	 * back label is the default and the rows are empty.
	 */
	@Override
	public void refleshFrameDecoration() {
		FrameDecoration fd = getFrameDecoration();

		TextView titleLabelText = (TextView) findViewById(R.id.titleLabelText);
		Button backButton = (Button) findViewById(R.id.backButton);

		if (fd != null && fd.getTitleStringResId() > 0) {
			titleLabelText.setText(fd.getTitleStringResId());
		} else if (fd != null && fd.getTitleString() != null) {
			titleLabelText.setText(fd.getTitleString());
		} else {
			titleLabelText.setText("");
		}

		if (fd != null && fd.getBackLabelStringResId() > 0) {
			backButton.setText(fd.getBackLabelStringResId());
		} else if (fd != null && fd.getBackLabelString() != null) {
			backButton.setText(fd.getBackLabelString());
		} else {
			backButton.setText(R.string.btn_back);
		}

		// Cleared first so the map holds only views of the rows being rebuilt.
		mExtraButtonsViewMap.clear();

		ViewGroup topLeftButtonsLayout = (ViewGroup) findViewById(R.id.titleLeftButtonsLayout);
		topLeftButtonsLayout.removeAllViews();
		if (fd != null && fd.getExtraButtonTitleLeft() != null) {
			for (ButtonItem buttonItem : fd.getExtraButtonTitleLeft()) {
				View v = buttonItem.createView(this);
				topLeftButtonsLayout.addView(v);
				v.setOnClickListener(mExtraButtonsClickListener);
				// The tag lets the shared click listener recover the item.
				v.setTag(buttonItem);
				mExtraButtonsViewMap.put(buttonItem.getButtonId(), v);
			}
		}

		ViewGroup topRightButtonsLayout = (ViewGroup) findViewById(R.id.titleRightButtonsLayout);
		topRightButtonsLayout.removeAllViews();
		if (fd != null && fd.getExtraButtonTitleRight() != null) {
			for (ButtonItem buttonItem : fd.getExtraButtonTitleRight()) {
				View v = buttonItem.createView(this);
				topRightButtonsLayout.addView(v);
				v.setOnClickListener(mExtraButtonsClickListener);
				v.setTag(buttonItem);
				mExtraButtonsViewMap.put(buttonItem.getButtonId(), v);
			}
		}

		ViewGroup tabButtonsLayout = (ViewGroup) findViewById(R.id.tabButtonsLayout);
		tabButtonsLayout.removeAllViews();
		List<ButtonItem> tabItems = fd != null ? fd.getExtraButtonBottom() : null;
		if (tabItems != null) {
			for (ButtonItem buttonItem : tabItems) {
				View v = buttonItem.createView(this);
				v.setOnClickListener(mExtraButtonsClickListener);
				v.setTag(buttonItem);
				tabButtonsLayout.addView(v);
				mExtraButtonsViewMap.put(buttonItem.getButtonId(), v);
			}
		}

	}

	/**
	 * Returns null for an id that is not in the current decoration.
	 */
	public View findExtraButtonView(int buttomId) {
		return mExtraButtonsViewMap.get(buttomId);
	}

	private View.OnClickListener mExtraButtonsClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			if (tag instanceof ButtonItem) {
				ButtonItem buttonItem = (ButtonItem) tag;
				dispatchExtraButtonEvent(buttonItem);
			}
		}

	};

	/**
	 * A tab button also records the tab in the visited list. A back button acts like the hardware
	 * back key. An extra button goes to the activity first and reaches the current frame only when
	 * the activity returns false.
	 */
	protected void dispatchExtraButtonEvent(ButtonItem buttonItem) {
		switch (buttonItem.getButtonEventType()) {

		case TAB_BUTTON:
			movePrimaryFragmentTab(buttonItem.getTabItem(), true, false);
			break;
		case EXTRA_BUTTON:
			if (!onClickExtraButton(buttonItem.getButtonId())) {
				FrameFragment ff = getCurrentFragment();
				if (ff != null) {
					ff.onClickExtraButton(buttonItem.getButtonId());
				}
			}
			break;
		case BACK_BUTTON:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Subclasses return true to consume an extra-button click before the frame sees it.
	 */
	public boolean onClickExtraButton(int buttonId) {
		return false;
	}

	protected void setNegotiationIcon(boolean enable) {
		final ImageView iv = (ImageView) findViewById(R.id.connection_icon);
		iv.setEnabled(enable);
	}

	protected void setBlockControlling(boolean block) {
		mBlockControllingView.setVisibility(block ? View.VISIBLE : View.GONE);
	}

	protected boolean isFullScreen() {
		return mFullScreen;
	}

	/**
	 * Hides or shows the title and menu bars; the null checks allow layouts that lack them. The
	 * container is then invalidated so it redraws.
	 */
	protected void setFullScreen(boolean fullScreen) {
		mFullScreen = fullScreen;

		View titleBar = findViewById(R.id.titleBar);
		View menuBar = findViewById(R.id.menuBar);
		int vi = fullScreen ? View.GONE : View.VISIBLE;

		if (titleBar != null)
			titleBar.setVisibility(vi);
		if (menuBar != null)
			menuBar.setVisibility(vi);

		View v = findViewById(R.id.fragmentsLayout);
		if (v != null)
			v.invalidate();
	}

	/**
	 * Returns null before the first tab is added.
	 */
	public FrameFragment getFrameFragment() {
		return (FrameFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentsLayout);
	}
}
