/*
 * Covers screens outside the player: the watch later list, the terms screen on first start, the
 * info list with its terms and operation guide pages, the landscape warning overlays,
 * MainActivity's network-error and exit dialogs, and content sent to a tab that is not shown. The
 * helpers wrap waiting for dialogs, long presses on the watch later list and stepping through the
 * launcher's chain of activities. The tests that start at the launcher rely on the remembered
 * terms choice carrying over within a test, since each toTerms call starts again from the
 * launcher.
 */
package com.brisatra.droid.hatkaraoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.brisatra.droid.hatkaraoke.core.MyBaseFragment;
import com.brisatra.droid.hatkaraoke.core.TabItem;
import com.brisatra.droid.hatkaraoke.data.VideoItem;
import com.brisatra.droid.hatkaraoke.fragment.OperationGuideFragment;
import com.brisatra.droid.hatkaraoke.fragment.TermOfUseFragment;
import com.brisatra.droid.hatkaraoke.view.OutputWarningView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Watch later, the terms, the operation guide and MainActivity's own dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Before
	public void setUp() throws Exception {
		// Only the servers are started; KaraokeServer is not reset in this class.
		stubs.Servers.start();
	}

	static AlertDialog dialog() {
		// The 500 ms of idle time lets a dialog posted by the last action appear before the latest
		// one is read.
		AppStart.idle(500);
		return AppStart.dialog();
	}

	/** A long press on row 0 of the watch later list, then a button of its dialog. */
	static void longPress(MainActivity main, int button) throws Exception {
		ListView list = PlayerTest.list(main, R.id.list_detail, 0);
		// The listener is called directly with row 0's child instead of a simulated press; rows 0
		// means any row is enough.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		AppStart.press(dialog(), button);
	}

	@Test
	public void songsSavedFromThePlayerAreListedPlayedAndDeletedInWatchLater() throws Exception {
		MainActivity main = AppStart.toMain(false);
		AppStart.tab(main, 1);
		VideoItem first = PlayerTest.tap(PlayerTest.search(main, "bolero"), 0);
		// In the player, the right title button saves the song and confirms with a message dialog;
		// the left one returns to the results, where row 1 is then opened and saved with
		// btnsavesong.
		main.findViewById(R.id.play_title_right_button).performClick();
		assertEquals("Đã lưu vào danh sách yêu thích !", shadowOf(dialog()).getMessage());
		main.findViewById(R.id.play_title_left_button).performClick();
		VideoItem second = PlayerTest.tap(PlayerTest.list(main, R.id.list_detail), 1);
		main.findViewById(R.id.btnsavesong).performClick();

		// Newest first.
		AppStart.tab(main, 2);
		// Watch later lists newest first, so the second song is row 0 and the first song is row 1.
		ListView saved = PlayerTest.list(main, R.id.list_detail, 1);
		assertEquals(second.getTitle(), ((VideoItem) saved.getItemAtPosition(0)).getTitle());
		PlayerTest.tap(saved, 1);
		PlayerTest.assertPlays(main, first);
		main.onBackPressed();

		// After the positive button only the first song is left, in both the table and the list;
		// the neutral button then empties both.
		longPress(main, DialogInterface.BUTTON_POSITIVE);
		assertEquals(first.getTitle(), VideoItemRecord.listAll(VideoItemRecord.class).get(0).getTitle());
		assertEquals(1, ((ListView) main.findViewById(R.id.list_detail)).getCount());
		longPress(main, DialogInterface.BUTTON_NEUTRAL);
		assertEquals(0, VideoItemRecord.listAll(VideoItemRecord.class).size());
		assertEquals(0, ((ListView) main.findViewById(R.id.list_detail)).getCount());
	}

	/** Starts the app from its launcher up to the terms screen. */
	static Activity toTerms() throws Exception {
		// Starts at the launcher and follows each started intent, idling 3500 ms between steps,
		// until a TermOfUseActivity is built. Each step builds the named class with its own
		// intent.
		Activity activity = Robolectric.buildActivity(PanasonicActivity.class).setup().get();
		while (!(activity instanceof TermOfUseActivity)) {
			AppStart.idle(3500);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
		}
		return activity;
	}

	static String next() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Gives the short class name of the next started activity, or null when nothing was
		// started.
		return next == null ? null : next.getComponent().getShortClassName();
	}

	@Test
	public void termsDisagreeLeavesAgreeIsRememberedAndTheInfoAndGuideScreensShow() throws Exception {
		Activity terms = toTerms();
		// Disagreeing finishes the terms screen and starts nothing else.
		terms.findViewById(R.id.accept_no_button).performClick();
		assertTrue(terms.isFinishing());
		assertNull(next());
		terms = toTerms();
		terms.findViewById(R.id.accept_yes_button).performClick();
		assertEquals(".EntryActivity", next());
		// Not shown again: straight on.
		terms = toTerms();
		// On the third start the terms activity has no agree button, so no terms layout was shown,
		// and it goes on to EntryActivity by itself.
		assertNull(terms.findViewById(R.id.accept_yes_button));
		assertEquals(".EntryActivity", next());

		MainActivity main = AppStart.toMain(false);
		AppStart.tab(main, 4);
		// collection_btn on tab 4 shows listInfo. Position 9 opens the terms fragment, with its
		// title and a visible back button.
		main.findViewById(R.id.collection_btn).performClick();
		ListView info = (ListView) main.findViewById(R.id.listInfo);
		info.performItemClick(null, 9, 9);
		AppStart.idle(500);
		assertTrue(AppStart.current(main) instanceof TermOfUseFragment);
		assertEquals(main.getString(R.string.term_of_use), PlayerTest.text(main, R.id.titleLabelText));
		assertEquals(View.VISIBLE, main.findViewById(R.id.backButton).getVisibility());

		Bundle page = new Bundle();
		page.putString(OperationGuideFragment.URL_WEBVIEW, "http://app-website.example/guide");
		page.putString(OperationGuideFragment.TITLE_WEBVIEW, main.getString(R.string.operation_guide));
		OperationGuideFragment guide = new OperationGuideFragment();
		guide.setArguments(page);
		((MyBaseFragment) AppStart.current(main)).replacePrimaryFragment(guide, true);
		AppStart.idle(500);
		assertEquals(main.getString(R.string.operation_guide), PlayerTest.text(main, R.id.titleLabelText));
		WebView web = (WebView) ((ViewGroup) main.findViewById(R.id.operation_guide_layout)).getChildAt(0);
		assertEquals("http://app-website.example/guide", shadowOf(web).getLastLoadedUrl());
		// The guide's view made again (its tab left and shown again) has one warning overlay, and
		// back takes it away.
		AppStart.tab(main, 0);
		AppStart.tab(main, 4);
		assertEquals(1, overlays(main));
		// Back from the guide returns to the terms fragment.
		main.onBackPressed();
		AppStart.idle(500);
		assertEquals(1, overlays(main)); // the terms' own
	}

	/** The landscape warnings in the activity's content. */
	static int overlays(Activity activity) {
		// Only direct children of the content view are counted; a warning nested deeper is not.
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		int count = 0;
		for (int i = 0; i < content.getChildCount(); i++) {
			count += content.getChildAt(i) instanceof OutputWarningView ? 1 : 0;
		}
		return count;
	}

	@Test
	public void backOnAnEmptyStackAsksAndANetworkErrorShowsItsDialog() throws Exception {
		MainActivity main = AppStart.toMain(false);
		AppStart.tab(main, 1);
		// A null active network stands for no connection, so the search that follows fails.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		((EditText) main.findViewById(R.id.search_keyword_textbox)).setText("bolero");
		main.findViewById(R.id.search_button).performClick();
		// The error dialog comes after the search runs, so the test waits for it before reading
		// it.
		AppStart.waitFor(() -> AppStart.dialog() != null);
		AlertDialog error = dialog();
		assertEquals(main.getString(R.string.network_status_error), shadowOf(error).getMessage());
		AppStart.press(error, DialogInterface.BUTTON_POSITIVE);
		// After the dialog is dismissed, the list shows the fail_video text in place of results.
		assertEquals(main.getString(R.string.fail_video), PlayerTest.text(main, R.id.list_common_undetect_text));

		// The first back leaves the search results. The second, with nothing left on the tab's
		// stack, asks whether to exit.
		main.onBackPressed();
		AppStart.idle(500);
		main.onBackPressed();
		AlertDialog ask = dialog();
		assertEquals("Thoát ứng dụng ?", shadowOf(ask).getMessage());
		// The negative answer keeps the activity running; the positive one, pressed after another
		// back, finishes it.
		AppStart.press(ask, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());
		main.onBackPressed();
		AppStart.press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void contentForATabThatIsNotShownGoesToThatTab() throws Exception {
		MainActivity main = AppStart.toMain(false);
		// The playlist fragment is taken while its tab is current. After the switch to tab 4,
		// asking it to replace content moves the frame back to PLAYLIST and shows the terms there.
		MyBaseFragment playlist = (MyBaseFragment) AppStart.current(main);
		AppStart.tab(main, 4);
		TermOfUseFragment terms = new TermOfUseFragment();
		playlist.replacePrimaryFragment(terms, true);
		AppStart.idle(500);
		assertEquals(TabItem.PLAYLIST, main.getFrameFragment().getTabItem());
		assertSame(terms, AppStart.current(main));

		// A tab not opened yet.
		TermOfUseFragment reset = new TermOfUseFragment();
		// resetPrimaryFragment for a tab not opened yet switches the frame to that tab and shows
		// the given fragment.
		main.resetPrimaryFragment(reset, TabItem.GHIAM);
		AppStart.idle(500);
		assertEquals(TabItem.GHIAM, main.getFrameFragment().getTabItem());
		assertSame(reset, AppStart.current(main));
	}
}
