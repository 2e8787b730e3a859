/*
 * Exercises keyword and voice search against the stub YouTube server, and holds the list helpers
 * the other YouTube tests import. A test types or feeds a word and lets the main looper run. It
 * then reads the list screen through shown, which waits for the list, its message or an error
 * dialog. id reads a row's video id, and played reads what the player opened by a row click plays.
 * Pages come 20 at a time with a "next" footer row, so a count of 21 means a page is still to
 * load.
 */
package com.brisatra.droid.hatkaraoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brisatra.droid.hatkaraoke.core.MyBaseFragment;
import com.brisatra.droid.hatkaraoke.data.PlaybackItem;
import com.brisatra.droid.hatkaraoke.data.VideoItem;
import com.brisatra.droid.hatkaraoke.fragment.FullScreenPlayFragment;
import com.brisatra.droid.hatkaraoke.fragment.SearchCatFragment;
import com.brisatra.droid.hatkaraoke.fragment.VoiceSearchResultFragment;
import com.brisatra.droid.hatkaraoke.util.HttpRequest;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.MostPopularChartVideoRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Keyword and voice search against stubs.YouTubeServer ("karaoke" matches 24 videos, "bolero" 6). */
@RunWith(RobolectricTestRunner.class)
public class YouTubeSearchTest {

	@Before
	public void setUp() throws Exception {
		stubs.Servers.start();
	}

	@Test
	public void keywordSearchPagesSavesAndPlaysFromBothTabs() throws Exception {
		MainActivity main = AppStart.toMain(false);
		// An empty word must leave the category screen in place.
		search(main, "");
		assertTrue(AppStart.current(main) instanceof SearchCatFragment);

		ListView list = search(main, "karaoke");
		assertEquals(21, list.getCount()); // a page of 20 and the "next" row
		AppStart.waitFor(() -> thumbnailLoaded(list.getChildAt(0), R.id.list_video_thumbnail));
		// Position 20 is the next row. The second page brings 4 more videos, 24 in all, and
		// removes the footer.
		list.performItemClick(null, 20, 0);
		AppStart.waitFor(() -> list.getCount() == 24 && list.getFooterViewsCount() == 0);

		// getPositionForView maps the second child view to its adapter position, which differs
		// from 1 once the list has scrolled; that row's id is the one the long press saves.
		View row = list.getChildAt(1);
		String saved = id(list, list.getPositionForView(row));
		row.performLongClick();
		// The long press opens a dialog whose positive button saves the video, which is checked on
		// tab 2 below.
		AppStart.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		String last = id(list, 23);
		list.performItemClick(null, 23, 0);
		assertEquals(last, played(main));
		main.onBackPressed();
		AppStart.idle(500);
		ListView back = shown(main);
		assertEquals(24, back.getCount()); // the last page stays the last one
		assertEquals(0, back.getFooterViewsCount());

		// list takes an Activity and searches all its views, so the fragment from tab supplies
		// that activity. The wait is for exactly one row, the saved video.
		ListView later = list(AppStart.tab(main, 2).getActivity());
		AppStart.waitFor(() -> later.getCount() == 1);
		assertEquals(saved, id(later, 0));

		AppStart.tab(main, 1);
		ListView bolero = search(main, "bolero");
		// Six matches fit in one page, so no footer row is added.
		assertEquals(6, bolero.getCount());
		assertEquals(0, bolero.getFooterViewsCount());
	}

	@Test
	public void voiceSearchShowsResultsAndNextPage() throws Exception {
		MainActivity main = AppStart.toMain(false);
		main.findViewById(R.id.voice_search_button).performClick();
		// The voice button starts speech recognition for a result; the test answers it with one
		// phrase in EXTRA_RESULTS, as a recognizer would.
		Intent recognizer = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getAction());
		Intent said = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Collections.singletonList("karaoke")));
		shadowOf(main).receiveResult(recognizer, Activity.RESULT_OK, said);
		AppStart.idle(500);
		assertTrue(AppStart.current(main) instanceof VoiceSearchResultFragment);
		ListView list = shown(main);
		assertEquals(21, list.getCount());
		list.performItemClick(null, 20, 0);
		AppStart.waitFor(() -> list.getCount() == 24 && list.getFooterViewsCount() == 0);
		// Position 22 lies on the second page, so playing it shows that the appended rows are real
		// videos.
		String id = id(list, 22);
		list.performItemClick(null, 22, 0);
		assertEquals(id, played(main));
	}

	@Test
	public void voiceResultsOfTheCategoryTypePageItsChart() throws Exception {
		MainActivity main = AppStart.toMain(false);
		Bundle args = new Bundle();
		args.putInt(VoiceSearchResultFragment.KEY_SEARCH_TYPE, VoiceSearchResultFragment.CATEGORY);
		args.putString(VoiceSearchResultFragment.KEY_SEARCH_INFO_ID, "10"); // Music: 23 videos
		args.putString(VoiceSearchResultFragment.KEY_SEARCH_INFO_WORD, "karaoke");
		// The fragment is built with category-type arguments directly, not through the recognizer,
		// and pushed from the current screen.
		VoiceSearchResultFragment voice = new VoiceSearchResultFragment();
		voice.setArguments(args);
		((MyBaseFragment) AppStart.current(main)).replacePrimaryFragment(voice, true);
		AppStart.idle(500);
		ListView list = shown(main);
		assertEquals(21, list.getCount());
		assertEquals("gL8tF2hUa6P", id(list, 0)); // the most viewed first
		list.performItemClick(null, 20, 0);
		// The chart for category 10 has 23 videos: a page of 20, then 3 more after the next row is
		// clicked.
		AppStart.waitFor(() -> list.getCount() == 23 && list.getFooterViewsCount() == 0);
	}

	@Test
	public void noResultsChartNotFoundAndNetworkDown() throws Exception {
		MainActivity main = AppStart.toMain(false);
		// No video matches, so the screen shows the fail_video message instead of a list.
		search(main, "xyz");
		assertEquals(main.getString(R.string.fail_video), message(main));
		main.onBackPressed();
		AppStart.idle(500);

		// A chart with no videos: 400 with reason videoChartNotFound, which the request reports as FAILURE.
		final List<Object> result = new ArrayList<Object>();
		new MostPopularChartVideoRequest(main, "20", (code, items) -> {
			result.add(code);
			result.add(items);
		}).list();
		AppStart.waitFor(() -> result.size() == 2);
		assertEquals(HttpRequest.ResultCode.FAILURE, result.get(0));
		// On FAILURE the callback's item list is null, not empty.
		assertEquals(null, result.get(1));

		// With no active network, the search shows a network_status_error alert first; confirming
		// it leaves the list screen showing fail_video.
		shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		search(main, "bolero");
		AlertDialog dialog = AppStart.dialog();
		assertEquals(main.getString(R.string.network_status_error), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.idle(100);
		assertEquals(main.getString(R.string.fail_video), message(main));
	}

	// Shared helpers for the YouTube tests.

	/** Types word in the current tab's keyword box, taps search and waits for what it shows. */
	static ListView search(MainActivity main, String word) throws Exception {
		((EditText) main.findViewById(R.id.search_keyword_textbox)).setText(word);
		main.findViewById(R.id.search_button).performClick();
		AppStart.idle(500);
		// Returns null when the screen after searching has no list_detail view; callers that only
		// check the current fragment ignore the result.
		return main.findViewById(R.id.list_detail) == null ? null : shown(main);
	}

	/** Waits until the current list screen shows its list, its message or a dialog. */
	static ListView shown(final MainActivity main) throws Exception {
		final ListView list = list(main);
		// ProgressDialog extends AlertDialog, so a loading spinner must not end the wait; only a
		// showing dialog of another kind does.
		AppStart.waitFor(() -> list.getVisibility() == View.VISIBLE || message(main) != null
				|| (AppStart.dialog() != null && !(AppStart.dialog() instanceof ProgressDialog) && AppStart.dialog().isShowing()));
		return list;
	}

	static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.list_detail);
	}

	/** The list screen's message text, or null while it is hidden. */
	static String message(MainActivity main) {
		TextView text = (TextView) main.findViewById(R.id.list_common_undetect_text);
		return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
	}

	static String id(ListView list, int position) {
		// The cast holds only for video rows, so position must not be the "next" footer.
		return ((VideoItem) list.getItemAtPosition(position)).getId();
	}

	/** The player screen is shown and loaded; returns the first video it plays. */
	static String played(MainActivity main) {
		// A full second of looper time lets the click's screen change finish before the current
		// fragment is cast to the player.
		AppStart.idle(1000);
		FullScreenPlayFragment player = (FullScreenPlayFragment) AppStart.current(main);
		// The player's arguments carry a PlaybackItem under KEY_PLAYBACK_ITEM; its first data
		// entry is the video id the tests compare.
		return ((PlaybackItem) player.getArguments().getSerializable("KEY_PLAYBACK_ITEM")).getData().get(0);
	}

	/** The row's thumbnail shows the server's 120x90 image, not the fallback drawable. */
	static boolean thumbnailLoaded(View row, int id) {
		Drawable image = row == null ? null : ((ImageView) row.findViewById(id)).getDrawable();
		// A width of 120 tells the stub's image apart from the fallback; a null row, not yet laid
		// out, counts as not loaded.
		return image instanceof BitmapDrawable && ((BitmapDrawable) image).getBitmap().getWidth() == 120;
	}
}
