/*
 * Drives the app through Robolectric against stub servers and checks the full-screen player.
 * Static helpers type a search, wait for a list to fill, tap a row and compare the player's title
 * with that row's item. RecordingsTest and ScreensTest reuse these helpers. The tests cover play
 * order with media keys, the score shown when a song ends, back navigation, each list that opens
 * the player, and the error dialog for a video that cannot play. Each test starts from
 * AppStart.toMain, so no state is shared between tests beyond what setUp resets.
 */
package com.brisatra.droid.hatkaraoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brisatra.droid.hatkaraoke.data.VideoItem;
import com.brisatra.droid.hatkaraoke.fragment.FullScreenPlayFragment;
import com.brisatra.droid.hatkaraoke.fragment.SearchResultFragment;
import com.brisatra.droid.hatkaraoke.fragment.WatchLater;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The full-screen player, opened from each list that opens it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	@Before
	public void setUp() throws Exception {
		// Before each test the stub servers are started and KaraokeServer is reset, so results
		// from one test's searches cannot carry into the next.
		stubs.Servers.start();
		stubs.KaraokeServer.reset();
	}

	/** Types a keyword into the search box of the current tab and waits for the results. */
	static ListView search(MainActivity main, String word) throws Exception {
		((EditText) main.findViewById(R.id.search_keyword_textbox)).setText(word);
		// Every tab's search fills the same list_detail id, so one helper serves them all.
		main.findViewById(R.id.search_button).performClick();
		return list(main, R.id.list_detail);
	}

	/** Waits for the list to show more than one row (search lists end with a footer row). */
	static ListView list(MainActivity main, int id) throws Exception {
		return list(main, id, 1);
	}

	/**
	 * Idles 500 ms so the click's work can start, then polls until the adapter exists and has more
	 * than rows entries. With rows 0 it waits for any row; with rows 1 it waits for a result
	 * besides the footer.
	 */
	static ListView list(MainActivity main, int id, final int rows) throws Exception {
		AppStart.idle(500);
		final ListView list = (ListView) main.findViewById(id);
		AppStart.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > rows);
		return list;
	}

	/** Taps row i and returns its item. */
	@SuppressWarnings("unchecked")
	static <T> T tap(ListView list, int i) {
		// The item is read before the click, so it names the row that was tapped whatever the
		// click changes afterwards.
		T item = (T) list.getAdapter().getItem(i);
		// A fresh row view from getView is passed instead of a visible child, so rows that are not
		// laid out yet can still be tapped; position and id are both i.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		AppStart.idle(1000);
		return item;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The player shows this video's title, without the word karaoke. */
	static void assertPlays(MainActivity main, VideoItem item) {
		assertTrue(AppStart.current(main) instanceof FullScreenPlayFragment);
		// Only these three spellings are removed, so a mixed case such as KaraOke stays in the
		// expected title.
		assertEquals(item.getTitle().replaceAll("Karaoke|karaoke|KARAOKE", ""),
				text(main, R.id.list_video_title));
	}

	static void key(int keyCode) {
		// Only a key-down event is sent, wrapped in a media button broadcast to the whole
		// application; the 1000 ms of idle time lets the receiver act.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
		AppStart.idle(1000);
	}

	@Test
	public void searchResultsPlayInOrderWithMediaKeysScoreAndBack() throws Exception {
		MainActivity main = AppStart.toMain(false);
		AppStart.tab(main, 1);
		ListView list = search(main, "bolero");
		VideoItem first = tap(list, 0);
		VideoItem second = (VideoItem) list.getAdapter().getItem(1);
		assertPlays(main, first);
		assertEquals(first.getViewCount(), text(main, R.id.list_video_view_count));
		assertEquals(first.getDuration(), text(main, R.id.list_video_duration));
		// The player hides the title bar; the test checks later that back shows it again.
		assertEquals(View.GONE, main.findViewById(R.id.titleBar).getVisibility());

		// Next and previous follow the order of the search list, so rows 0 and 1 alternate.
		key(KeyEvent.KEYCODE_MEDIA_NEXT);
		assertPlays(main, second);
		key(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		assertPlays(main, first);

		// The song ends: the score, then the next song of the list.
		AppStart.idle(240000);
		// Idling 240000 ms, four minutes, lets the song end. The score dialog then names the first
		// song and shows a mark from 80 to 100 inclusive, and the player has moved on to row 1.
		AlertDialog score = AppStart.dialog();
		assertEquals(first.getTitle(), ((TextView) score.findViewById(R.id.song_name)).getText());
		int mark = Integer.parseInt(((TextView) score.findViewById(R.id.mark_txt)).getText().toString());
		assertTrue(mark >= 80 && mark <= 100);
		assertPlays(main, second);

		// Back leaves the player for the search results it came from.
		main.onBackPressed();
		AppStart.idle(500);
		assertTrue(AppStart.current(main) instanceof SearchResultFragment);
		assertEquals(View.VISIBLE, main.findViewById(R.id.titleBar).getVisibility());
	}

	@Test
	public void playerOpensFromEachList() throws Exception {
		MainActivity main = AppStart.toMain(false);
		// The PLAYLIST tab's own search box.
		assertPlays(main, PlayerTest.<VideoItem>tap(search(main, "bolero"), 1));
		// Two backs: the first leaves the player, the second leaves the search results for the
		// playlist tab's category list.
		main.onBackPressed();
		main.onBackPressed();
		// A category's playlist.
		tap(list(main, R.id.search_category_list), 0);
		// Row 0 of the category list opens its playlist, and row 2 of that playlist is played.
		assertPlays(main, PlayerTest.<VideoItem>tap(list(main, R.id.list_detail), 2));

		// Voice search.
		AppStart.tab(main, 1);
		main.findViewById(R.id.voice_search_button).performClick();
		// The voice button starts an activity for a result. The captured intent is answered with
		// RESULT_OK and one recognized phrase, which then runs the same search as typing it.
		Intent voice = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(voice, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
				RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("bolero"))));
		assertPlays(main, PlayerTest.<VideoItem>tap(list(main, R.id.list_detail), 1));

		// A community post's "sing this song".
		AppStart.tab(main, 4);
		ListView posts = list(main, R.id.list_detail);
		VideoItem post = (VideoItem) posts.getAdapter().getItem(0);
		// A 30000 ms clip is registered for the post's link so the media player can prepare it.
		// Tapping the post does not open the player; the hat_btn click does.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://songs.example/" + post.getVideoLink()),
				new ShadowMediaPlayer.MediaInfo(30000, 0));
		tap(posts, 0);
		main.findViewById(R.id.hat_btn).performClick();
		AppStart.idle(1000);
		assertPlays(main, post);
	}

	@Test
	public void aVideoThePlayerCannotPlayShowsTheErrorDialog() throws Exception {
		// A record holding only an id and a title is saved before start, so the watch later tab
		// (tab 2) lists it. Playing it brings up the error_play dialog, and its positive button
		// leaves WatchLater current.
		VideoItem bad = new VideoItem();
		bad.setId("bad-id");
		bad.setTitle("Bad");
		new VideoItemRecord(bad).save();
		MainActivity main = AppStart.toMain(false);
		AppStart.tab(main, 2);
		tap(list(main, R.id.list_detail, 0), 0);
		AlertDialog dialog = AppStart.dialog();
		assertEquals(main.getString(R.string.error_play), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.idle(500);
		assertTrue(AppStart.current(main) instanceof WatchLater);
	}
}
