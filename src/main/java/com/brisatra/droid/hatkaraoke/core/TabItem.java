/*
 * Defines the footer tabs. Each constant pairs the fragment class shown for its tab with an image
 * button built from a numeric seed and two drawables. The static block then fixes two button
 * orders, one for an opened session and one for a closed session. newInstance creates a fresh
 * fragment of the tab's class by reflection.
 */
package com.brisatra.droid.hatkaraoke.core;

import com.brisatra.droid.hatkaraoke.R;
import com.brisatra.droid.hatkaraoke.fragment.EXRecordListFragment;
import com.brisatra.droid.hatkaraoke.fragment.FavoriteListFragment;
import com.brisatra.droid.hatkaraoke.fragment.InformationFragment;
import com.brisatra.droid.hatkaraoke.fragment.SearchCatFragment;
import com.brisatra.droid.hatkaraoke.fragment.SearchFragment;
import com.brisatra.droid.hatkaraoke.fragment.WatchLater;
import com.zennolor.asc.cse.lch.drivepassui.ButtonItem;
import com.zennolor.asc.cse.lch.drivepassui.IBaseFragment;
import com.zennolor.asc.cse.lch.drivepassui.ITabItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public enum TabItem implements ITabItem {
	SEARCH(SearchFragment.class, 2, R.drawable.ytb_footer_serch,
			R.drawable.ytb_footer_btn_center),
	FAVORITE(FavoriteListFragment.class, 3, R.drawable.ytb_footer_favorite,
			R.drawable.ytb_footer_btn_center),
	PLAYLIST(SearchCatFragment.class, 4, R.drawable.ytb_footer_list,
			R.drawable.ytb_footer_btn_center),
	INFO(InformationFragment.class, 5, R.drawable.ytb_footer_setting,
			R.drawable.ytb_footer_btn_right),
	GHIAM(EXRecordListFragment.class, 6, R.drawable.ytb_footer_ghiam,
			R.drawable.ytb_footer_btn_center),
	/**
	 * POPULAR shows WatchLater but reuses FAVORITE's seed 3 and icon; only POPULAR, not FAVORITE,
	 * appears in the lists below.
	 */
	POPULAR(WatchLater.class, 3, R.drawable.ytb_footer_favorite,
			R.drawable.ytb_footer_btn_center);

	/**
	 * Both lists are unmodifiable, so adding to them throws UnsupportedOperationException.
	 */
	public static final List<ButtonItem> SET_SESSION_OPENED;
	public static final List<ButtonItem> SET_SESSION_CLOSED;

	final Class<? extends MyBaseFragment> fragmentClass;
	public final ButtonItem buttonItem;

	static {
		ButtonItem.buildExtraButton(1).setSourceDrawableId(R.drawable.ytb_footer_top)
				.setBackgroundDrawableId(R.drawable.ytb_footer_btn_left)
				.setLayoutWeight(1.0f).build();
		// Enum constants are fully built before this static block runs, so each buttonItem read
		// here is already set.
		ArrayList<ButtonItem> sessionOpendList = new ArrayList<ButtonItem>();
		sessionOpendList.add(PLAYLIST.buttonItem);
		sessionOpendList.add(SEARCH.buttonItem);
		sessionOpendList.add(POPULAR.buttonItem);
		sessionOpendList.add(GHIAM.buttonItem);
		sessionOpendList.add(INFO.buttonItem);
		SET_SESSION_OPENED = Collections.unmodifiableList(sessionOpendList);

		// The closed order drops SEARCH and moves POPULAR to the front (POPULAR, PLAYLIST, GHIAM,
		// INFO), while the opened order is PLAYLIST, SEARCH, POPULAR, GHIAM, INFO.
		ArrayList<ButtonItem> sessionClosedList = new ArrayList<ButtonItem>();
		sessionClosedList.add(POPULAR.buttonItem);
		sessionClosedList.add(PLAYLIST.buttonItem);
		sessionClosedList.add(GHIAM.buttonItem);
		sessionClosedList.add(INFO.buttonItem);
		SET_SESSION_CLOSED = Collections.unmodifiableList(sessionClosedList);
	}

	private TabItem(Class<? extends MyBaseFragment> fragmentClass,
			int buttonIdSeed, int sourceDrawableId, int backgroundDrawableId) {
		// ButtonItem receives this constant before fragmentClass is assigned, so calling
		// newInstance during creation would hit a null class.
		buttonItem = ButtonItem.createImageTabButton(buttonIdSeed, this,
				sourceDrawableId, backgroundDrawableId);
		this.fragmentClass = fragmentClass;
	}

	@Override
	public IBaseFragment newInstance() {
		try {
			// Each fragment class needs a public no-argument constructor; otherwise reflection
			// fails and a RuntimeException with no message or cause is thrown.
			return fragmentClass.newInstance();
		} catch (InstantiationException e) {
			throw new RuntimeException();
		} catch (IllegalAccessException e) {
			throw new RuntimeException();
		}
	}
}
