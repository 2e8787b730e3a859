/*
 * Checks recording from the player and the recordings tab (tab 3). The helpers place files in the
 * recordings folder, record for a set span of idle time, open a row's action dialog, and click
 * through a chain of dialogs that open one after another. The tests check the stored rows' title,
 * times, file size and order. They also check that a folder file is imported, and cover play and
 * seek, rename, upload then share, delete, and upload being refused for a missing file or a
 * recording that is too short.
 */
package com.brisatra.droid.hatkaraoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.brisatra.droid.hatkaraoke.data.VideoItem;
import com.brisatra.droid.hatkaraoke.util.MyPreferences;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Recording in the player, and the recordings tab. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {

	@Before
	public void setUp() throws Exception {
		stubs.Servers.start();
		stubs.KaraokeServer.reset();
	}

	/** A file already in the recordings folder. */
	static File file(String name) throws Exception {
		// Recordings sit in HatKaraoke under external storage. mkdirs does no harm when the folder
		// already exists, and the 4000 zero bytes give the file a nonzero length.
		File dir = new File(Environment.getExternalStorageDirectory(), "HatKaraoke");
		dir.mkdirs();
		return Files.write(new File(dir, name).toPath(), new byte[4000]).toFile();
	}

	/** Records for millis while the player plays; returns the row kept. */
	static UserRecordVideo record(MainActivity main, long millis) {
		// While recording, the quality toggle is disabled, so quality cannot change partway
		// through a take.
		main.findViewById(R.id.btnrecord).performClick();
		assertFalse(main.findViewById(R.id.btntoogleCompress).isEnabled());
		AppStart.idle(millis);
		main.findViewById(R.id.btnstoprecord).performClick();
		// The newest row is taken to be the last one that listAll returns.
		List<UserRecordVideo> rows = UserRecordVideo.listAll(UserRecordVideo.class);
		return rows.get(rows.size() - 1);
	}

	/** Taps a recording and picks an action: 0 play, 1 upload/share, 2 rename, 3 delete. */
	static void action(MainActivity main, int row, int which) {
		ListView list = (ListView) main.findViewById(R.id.search_category_list);
		// getChildAt counts on-screen children, so row must be visible; which is the item index in
		// the action dialog that opens.
		list.performItemClick(list.getChildAt(row), row, row);
		shadowOf(AppStart.dialog()).clickOnItem(which);
		AppStart.idle(500);
	}

	static UserRecordVideo shown(MainActivity main, int row) {
		return (UserRecordVideo) ((ListView) main.findViewById(R.id.search_category_list)).getItemAtPosition(row);
	}

	/** Clicks a button of the latest dialog once it is there. */
	static AlertDialog press(final AlertDialog before, int button) throws Exception {
		// Dialogs replace one another. Waiting until the latest dialog differs from before keeps
		// the click off the old one, and returning the clicked dialog lets calls be nested.
		AppStart.waitFor(() -> AppStart.dialog() != before);
		AlertDialog dialog = AppStart.dialog();
		dialog.getButton(button).performClick();
		AppStart.idle(500);
		return dialog;
	}

	@Test
	public void recordingWhilePlayingKeepsFileAndRowWithTheChosenQuality() throws Exception {
		MainActivity main = AppStart.toMain(false);
		AppStart.tab(main, 1);
		VideoItem song = PlayerTest.tap(PlayerTest.search(main, "bolero"), 0);
		ToggleButton quality = (ToggleButton) main.findViewById(R.id.btntoogleCompress);
		// High quality is the starting choice; one click switches the toggle to compressed for the
		// second take.
		assertEquals(main.getString(R.string.record_quality_high), quality.getText());
		UserRecordVideo high = record(main, 10000);
		quality.performClick();
		UserRecordVideo compressed = record(main, 10000);

		assertEquals(song.getTitle(), high.getTitle());
		// Start and end times differ by exactly the 10000 ms of idle time between the two clicks.
		assertEquals(10000, high.getEndTime() - high.getStartTime());
		// 128 kbps against 64 kbps.
		assertTrue(new File(high.getFileName()).length() > new File(compressed.getFileName()).length() * 3 / 2);

		AppStart.tab(main, 3);
		// The tab lists newest first: the compressed take at row 0, the high-quality take at row
		// 1.
		assertEquals(compressed.getId(), shown(main, 0).getId());
		assertEquals(high.getId(), shown(main, 1).getId());
	}

	@Test
	public void recordingsTabImportsPlaysSeeksRenamesSharesAndDeletes() throws Exception {
		// A file already in the folder before start appears as a row titled by its file name; the
		// media info gives it 60000 ms.
		File old = file("Bài cũ.mp3");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(old.getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		MainActivity main = AppStart.toMain(false);
		AppStart.tab(main, 3);
		assertEquals("Bài cũ.mp3", shown(main, 0).getTitle());

		action(main, 0, 0);
		AppStart.idle(6000);
		SeekBar seek = (SeekBar) main.findViewById(R.id.seekbar_play);
		// 6000 ms of a 60000 ms file is 10 percent, so progress reads 10.
		assertEquals(10, seek.getProgress());
		// Touch the middle of the seek bar.
		float x = seek.getPaddingLeft() + (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight()) / 2f;
		long now = SystemClock.uptimeMillis();
		seek.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
		seek.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
		AppStart.idle(1000);
		// The touch lands at half the track width, about 50. One more second adds about 1.7, so
		// the check is 51 within 2.
		assertEquals(51, seek.getProgress(), 2);
		// Pause, then play again: the seek bar follows again.
		main.findViewById(R.id.play_btn).performClick();
		AppStart.idle(3000);
		// While paused, 3000 ms of idle time leaves progress where it was.
		assertEquals(51, seek.getProgress(), 2);
		main.findViewById(R.id.play_btn).performClick();
		AppStart.idle(6000);
		// Six more seconds of play add 10: 51 + 10 = 61.
		assertEquals(61, seek.getProgress(), 2);

		// Action 2 opens the rename dialog; the new title replaces the file name in row 0.
		action(main, 0, 2);
		AlertDialog rename = AppStart.dialog();
		((EditText) rename.findViewById(R.id.txt_rename)).setText("Bài mới");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.idle(500);
		assertEquals("Bài mới", shown(main, 0).getTitle());

		// Share needs the recording uploaded first (log in, then post).
		action(main, 0, 1);
		// The first share of a recording that is not yet uploaded opens a login dialog instead of
		// sharing.
		AlertDialog login = AppStart.dialog();
		((EditText) login.findViewById(R.id.txt_username)).setText("minhanh");
		((EditText) login.findViewById(R.id.txt_password)).setText("minhanh123");
		login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After login, two more dialogs each wait for the one before and get their positive
		// button. The one returned is the post dialog; the dialog after it is closed with the
		// neutral button, after which the row is marked uploaded.
		AlertDialog post = press(press(login, DialogInterface.BUTTON_POSITIVE), DialogInterface.BUTTON_POSITIVE);
		press(post, DialogInterface.BUTTON_NEUTRAL);
		assertTrue(shown(main, 0).isUploaded());
		action(main, 0, 1);
		// Once uploaded, share starts a chooser. The send intent sits in its EXTRA_INTENT, and its
		// text joins the renamed title with the row's post id.
		Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Vừa hát xong:\n Bài mới \nhttp://karaoke-site.example/?p=" + shown(main, 0).getPostId(),
				share.getStringExtra(Intent.EXTRA_TEXT));

		action(main, 0, 3);
		// Delete removes both the file on disk and the only row.
		assertFalse(old.exists());
		assertEquals(0, UserRecordVideo.listAll(UserRecordVideo.class).size());
	}

	@Test
	public void uploadRefusesAMissingFileAndATooShortRecording() throws Exception {
		File gone = file("gone.mp3");
		// A login user is stored before the app starts. The file is deleted only after the tab has
		// listed it, so the row exists while its file does not.
		MyPreferences pref = new MyPreferences(org.robolectric.RuntimeEnvironment.getApplication());
		pref.edit();
		pref.setLoginUser("2");
		pref.commit();
		MainActivity main = AppStart.toMain(false);
		AppStart.tab(main, 3);
		gone.delete();
		action(main, 0, 1);
		assertEquals("File nhạc có thể đã bị xóa", ShadowToast.getTextOfLatestToast());

		AppStart.tab(main, 1);
		PlayerTest.tap(PlayerTest.search(main, "bolero"), 0);
		// A 59000 ms take is expected to be refused as too short when uploaded.
		record(main, 59000);
		AppStart.tab(main, 3);
		action(main, 0, 1);
		assertEquals("Bài hát quá ngắn so với quy định", ShadowToast.getTextOfLatestToast());
	}
}
