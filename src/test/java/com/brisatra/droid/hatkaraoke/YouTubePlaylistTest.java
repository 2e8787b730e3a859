/*
 * Checks the playlist screens against the stub servers. It covers a category opened as a YouTube
 * playlist, the most-popular chart with the video categories request, the playlists feed, and
 * leaving the playlists screen while its request is pending. Each test reaches MainActivity
 * through AppStart.toMain and changes screens either by clicking or by calling
 * replacePrimaryFragment on the current fragment. Lists are read through YouTubeSearchTest's
 * shown, id and played helpers. youTubeMode is called before the screen it affects is opened.
 */
package com.brisatra.droid.hatkaraoke;

import static com.brisatra.droid.hatkaraoke.YouTubeSearchTest.id;
import static com.brisatra.droid.hatkaraoke.YouTubeSearchTest.played;
import static com.brisatra.droid.hatkaraoke.YouTubeSearchTest.shown;
import static com.brisatra.droid.hatkaraoke.YouTubeSearchTest.thumbnailLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brisatra.droid.hatkaraoke.core.MyBaseFragment;
import com.brisatra.droid.hatkaraoke.data.CategoryItem;
import com.brisatra.droid.hatkaraoke.data.PlaylistItem;
import com.brisatra.droid.hatkaraoke.fragment.PlaylistContentsListFragment;
import com.brisatra.droid.hatkaraoke.fragment.PlaylistListFragment;
import com.brisatra.droid.hatkaraoke.fragment.PopularVideoFragment;
import com.brisatra.droid.hatkaraoke.util.HttpRequest;
import com.brisatra.droid.hatkaraoke.util.MyPreferences;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.VideoCategoriesRequest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Playlists (YouTube mode), the popular chart and the gdata playlists feed. */
@RunWith(RobolectricTestRunner.class)
public class YouTubePlaylistTest {

	@Before
	public void setUp() throws Exception {
		stubs.Servers.start();
	}

	@Test
	public void categoryOpensItsYouTubePlaylistWithNextPage() throws Exception {
		MainActivity main = AppStart.toMain(false);
		final ListView categories = (ListView) main.findViewById(R.id.search_category_list);
		// The category list is waited for before it is clicked, since it is filled after
		// MainActivity appears.
		AppStart.waitFor(() -> categories.getVisibility() == View.VISIBLE);
		youTubeMode(main);
		categories.performItemClick(null, 1, 0); // "Nhạc trẻ", playlist PLvbNhacTreKaraoke01 (22 videos)
		AppStart.idle(500);
		assertTrue(AppStart.current(main) instanceof PlaylistContentsListFragment);
		assertEquals("Nhạc trẻ", ((TextView) main.findViewById(R.id.titleLabelText)).getText().toString());
		ListView list = shown(main);
		// 20 videos plus the "next" footer row. Clicking position 20, that footer, loads the
		// second page, after which all 22 videos are rows and the footer is gone.
		assertEquals(21, list.getCount());
		list.performItemClick(null, 20, 0);
		AppStart.waitFor(() -> list.getCount() == 22 && list.getFooterViewsCount() == 0);
		String id = id(list, 21);
		list.performItemClick(null, 21, 0);
		assertEquals(id, played(main));
		// Back from the player, the restored list keeps both pages and shows no footer, so the
		// last page is not offered again.
		main.onBackPressed();
		AppStart.idle(500);
		ListView back = shown(main);
		assertEquals(22, back.getCount());
		assertEquals(0, back.getFooterViewsCount());
	}

	@Test
	public void popularChartPagesAndPlays() throws Exception {
		MainActivity main = AppStart.toMain(false);
		((MyBaseFragment) AppStart.current(main)).replacePrimaryFragment(new PopularVideoFragment(), true);
		AppStart.idle(500);
		ListView list = shown(main);
		// 21 is again a page of 20 plus the next row; the chart's second page brings the total to
		// 26 with no footer.
		assertEquals(21, list.getCount());
		assertEquals("gL8tF2hUa6P", id(list, 0)); // the most viewed first
		list.performItemClick(null, 20, 0);
		AppStart.waitFor(() -> list.getCount() == 26 && list.getFooterViewsCount() == 0);
		list.performItemClick(null, 0, 0);
		assertEquals("gL8tF2hUa6P", played(main));

		// Lists the video categories directly. The callback adds the code and then the items, so
		// two entries mean it has answered.
		final List<Object> result = new ArrayList<Object>();
		new VideoCategoriesRequest(main, (code, items) -> {
			result.add(code);
			result.add(items);
		}).list();
		AppStart.waitFor(() -> result.size() == 2);
		assertEquals(HttpRequest.ResultCode.SUCCESS, result.get(0));
		List<?> categories = (List<?>) result.get(1);
		assertEquals(4, categories.size());
		assertEquals("Music", ((CategoryItem) categories.get(0)).getTitle());
	}

	@Test
	public void playlistsFeedListsAndOpensPlaylists() throws Exception {
		MainActivity main = AppStart.toMain(false);
		youTubeMode(main);
		((MyBaseFragment) AppStart.current(main)).replacePrimaryFragment(new PlaylistListFragment(), true);
		AppStart.idle(500);
		ListView list = shown(main);
		assertEquals(4, list.getCount()); // three playlists and the "next" row
		assertEquals("Karaoke Nhạc Trẻ Hay Nhất", ((PlaylistItem) list.getItemAtPosition(0)).getTitle());
		AppStart.waitFor(() -> thumbnailLoaded(list.getChildAt(0), R.id.list_playlist_thumbnail));
		list.performItemClick(null, 2, 0); // "Karaoke Song Ca" has no videos
		// An empty playlist is reported by a toast. Clicking row 0 afterwards opens the contents
		// screen with a page of 20 and the next row.
		assertEquals(main.getString(R.string.nothing_playlist_contents), ShadowToast.getTextOfLatestToast());
		list.performItemClick(null, 0, 0);
		AppStart.idle(500);
		assertTrue(AppStart.current(main) instanceof PlaylistContentsListFragment);
		assertEquals(21, shown(main).getCount());
	}

	@Test
	public void playlistsScreenLeftBeforeTheFeedArrives() throws Exception {
		MainActivity main = AppStart.toMain(false);
		Fragment categories = AppStart.current(main);
		((MyBaseFragment) categories).replacePrimaryFragment(new PlaylistListFragment(), true);
		FragmentManager frames = main.getFrameFragment().getChildFragmentManager();
		frames.executePendingTransactions(); // the feed is asked for
		frames.popBackStackImmediate(); // and the screen is left before its reply
		// A real sleep lets the feed request's background work finish. The idle then runs any
		// reply on the main looper, and the screen must still be the category fragment the test
		// started from.
		Thread.sleep(1000);
		AppStart.idle(500);
		assertTrue(AppStart.current(main) == categories);
	}

	/** Categories open YouTube playlists while the stored server_load is 0. */
	static void youTubeMode(MainActivity main) {
		// Writes server_load through MyPreferences' edit/commit pair; nothing here restores it, so
		// it stays set for the rest of the test.
		MyPreferences pref = new MyPreferences(main);
		pref.edit();
		pref.setServerLoad(0);
		pref.commit();
	}
}
