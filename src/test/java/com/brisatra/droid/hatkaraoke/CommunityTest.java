/*
 * Robolectric end-to-end tests that drive MainActivity's tabs, dialogs and lists against stub HTTP
 * servers and assert what the screens show. setUp starts the stubs, resets the karaoke server's
 * data and opens MainActivity. Most steps click a view, then poll with AppStart.waitFor until an
 * asynchronous reply has reached the UI; settle covers replies that change nothing visible.
 * withEmptyReplies points the http.proxyPort system property at a local server that answers every
 * request with 200 and no body, then restores it.
 */
package com.brisatra.droid.hatkaraoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brisatra.droid.hatkaraoke.data.VideoItem;
import com.brisatra.droid.hatkaraoke.fragment.FullScreenPlayFragment;
import com.brisatra.droid.hatkaraoke.fragment.PlayRecordFragment;
import com.brisatra.droid.hatkaraoke.fragment.PostFacebookActivity;
import com.brisatra.droid.hatkaraoke.fragment.UserInforFragment;
import com.brisatra.droid.hatkaraoke.fragment.ViewUserPostFragment;
import com.brisatra.droid.hatkaraoke.util.MyPreferences;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The jobs that talk to the community server (stubs.KaraokeServer, from its seed), run from
 * MainActivity's screens, then the error paths they check.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

	private MainActivity main;
	private MyPreferences pref;

	@Before
	public void setUp() throws Exception {
		stubs.Servers.start();
		// Resetting after start removes data changed by an earlier test, such as a registered user
		// or a new post.
		stubs.KaraokeServer.reset();
		main = AppStart.toMain(false);
		// Reads the same preferences the app writes, so tests can check the stored update info,
		// the category cache and the login id.
		pref = new MyPreferences(RuntimeEnvironment.getApplication());
		// The recordings of the posts opened below, as the device's player finds them.
		for (String file : new String[] { "2_1", "4_6", "5_8" }) {
			// Each recording gets a 168000 ms duration and no preparation delay; the streaming
			// test reads this duration back.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://songs.example/songs/" + file + ".mp3"),
					new ShadowMediaPlayer.MediaInfo(168000, 0));
		}
	}

	@Test
	public void updateInfoIsStoredAtStartAndReadByThePlaylistTab() throws Exception {
		// An older install than the server's version_code 1, and an old category cache.
		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionCode = 0;
		// Both replies must have arrived before the cache is overwritten; otherwise a late
		// category reply would replace the "[]" written below.
		AppStart.waitFor(() -> !pref.getUpdateInfo().equals("ERROR") && !pref.getCategory().equals("ERROR"));
		pref.edit();
		pref.setCategory("[]");
		pref.commit();
		// Tab 1 and then tab 0 bring the playlist tab back after the preferences were changed, so
		// it acts on them.
		AppStart.tab(main, 1);
		AppStart.tab(main, 0);
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Two dialogs are shown: the second to last carries the old-version title, and the welcome
		// dialog is the last, on top of it.
		assertEquals("Phiên bản cũ", shadowOf((AlertDialog) shown.get(shown.size() - 2)).getTitle());
		assertEquals("Chào mừng bạn", shadowOf(AppStart.dialog()).getTitle());
		// The welcome dialog's positive button starts an activity whose data is the site URL
		// checked next.
		AppStart.press(AppStart.dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("http://app-website.example/", shadowOf(main).getNextStartedActivity().getDataString());
		assertEquals(1, pref.getServerLoad());
		// catetogry_version 1 is newer than the cache: the list is fetched again.
		ListView categories = list(R.id.search_category_list);
		// Four rows show the list was fetched again rather than taken from the empty cached array.
		AppStart.waitFor(() -> rows(categories).size() == 4);
		assertTrue(rows(categories).get(1).contains("Nhạc trẻ"));
	}

	@Test
	public void playlistCategoryShowsItsServerPostsFiftyAPage() throws Exception {
		AppStart.waitFor(() -> !pref.getUpdateInfo().equals("ERROR"));
		AppStart.tab(main, 1);
		AppStart.tab(main, 0);
		ListView categories = list(R.id.search_category_list);
		AppStart.waitFor(() -> rows(categories).size() == 4);
		// The fetched list is also written to the category cache.
		assertTrue(pref.getCategory().contains("Trữ tình"));
		click(categories, 2);
		ListView posts = list(R.id.list_detail);
		AppStart.waitFor(() -> rows(posts).size() == 2);
		assertTrue(rows(posts).get(0).startsWith("Sầu Lẻ Bóng Chiều|Lê Thu Hà"));
		assertTrue(rows(posts).get(1).startsWith("Đêm Trăng Quê Nhà|Trần Hoàng Long"));
		click(posts, 2); // the next page, past the end
		// settle gives the empty page time to arrive, since waitFor has no visible change to poll
		// for.
		settle();
		// Still two rows: an empty page adds nothing and does not clear the list.
		assertEquals(2, rows(posts).size());
	}

	@Test
	public void artistShowsItsServerPostsThenTheYouTubeSearch() throws Exception {
		// Artist rows carry a count of server posts shown before the YouTube search results; the
		// first artist yields two posts and then one video.
		AppStart.tab(main, 1);
		ListView artists = list(R.id.search_category_list);
		AppStart.waitFor(() -> rows(artists).size() == 4);
		click(artists, 0);
		ListView results = list(R.id.list_detail);
		// Three rows: two server posts, then a YouTube result whose title keeps its double space.
		AppStart.waitFor(() -> rows(results).size() == 3);
		assertTrue(rows(results).get(0).startsWith("Mưa Đêm Thành Phố|Trần Hoàng Long"));
		assertTrue(rows(results).get(1).startsWith("Chiều Mưa Sài Gòn|Nguyễn Minh Anh"));
		assertTrue(rows(results).get(2).startsWith("Chiều Mưa Sài Gòn  Tone Nữ|Nhạc Trẻ Studio"));
	}

	@Test
	public void infoTabLogsInOutAndRegistersWithItsChecks() throws Exception {
		AppStart.tab(main, 4);
		// A wrong password ends in the login error dialog.
		login("thuha", "sai-mat-khau");
		assertEquals("Đăng nhập lỗi ", shadowOf(AppStart.dialog()).getTitle());
		login("hoanglong", "hoanglong123");
		// A successful login stores the user's server id, here 3, and turns the button into
		// logout.
		assertEquals("3", pref.getLoginUser());
		assertEquals(main.getString(R.string.logout), text(R.id.btnLoginLogOut));
		main.findViewById(R.id.btnLoginLogOut).performClick();
		// Logging out stores -1 as the login id.
		assertEquals("-1", pref.getLoginUser());
		main.findViewById(R.id.btnRecordUpload).performClick(); // my page asks for a login first
		// The login prompt's neutral button switches to the registration form.
		AppStart.press(AppStart.dialog(), DialogInterface.BUTTON_NEUTRAL);
		AlertDialog form = AppStart.dialog();
		// The two-letter username is rejected with an error shown inside the same form.
		register("ab", "lan12345", "ngoclan@example.com");
		assertEquals("Tên đăng ký không hợp lệ", ((TextView) form.findViewById(R.id.errorText)).getText().toString());
		// The server refuses a username that differs only in case from a taken one, and likewise
		// an email. After each refusal, the form is reopened through the logout button and the
		// neutral button.
		for (String[] taken : new String[][] { { "THUHA", "thuha@example.net" }, { "ngoclan", "ThuHa@example.com" } }) {
			register(taken[0], "lan12345", taken[1]);
			AppStart.waitFor(() -> shadowOf(AppStart.dialog()).getTitle().toString().startsWith("Không thể đăng ký mới"));
			main.findViewById(R.id.btnLoginLogOut).performClick();
			AppStart.press(AppStart.dialog(), DialogInterface.BUTTON_NEUTRAL);
		}
		register("ngoclan", "lan12345", "ngoclan@example.com");
		// 6 is the id the stub server assigns to this registration.
		AppStart.waitFor(() -> pref.getLoginUser().equals("6"));
		main.findViewById(R.id.btnRecordUpload).performClick();
		AppStart.waitFor(() -> text(R.id.user_text_email).equals("ngoclan@example.com"));
		// A newly registered user has no fans.
		assertEquals("0", text(R.id.txt_fan_num));
	}

	@Test
	public void infoTabListsRecentPostsAndTheCollectionMenu() throws Exception {
		AppStart.tab(main, 4);
		ListView posts = list(R.id.list_detail);
		// Eight posts, with the load-more row at position 8.
		AppStart.waitFor(() -> rows(posts).size() == 8);
		assertTrue(rows(posts).get(0).startsWith("Mèo Con Đi Học|2 like|Hát cùng con gái nhỏ"));
		click(posts, 8); // the next page, past the end
		settle();
		assertEquals(8, rows(posts).size());
		main.findViewById(R.id.collection_btn).performClick();
		click(list(R.id.listInfo), 4); // TOP Ngày: the most liked within a day
		ListView top = list(R.id.list_detail);
		AppStart.waitFor(() -> rows(top).size() == 4);
		assertEquals("Top Trong Ngày", text(R.id.titleLabelText));
		// Rows keep the server's order, not an order by likes: a 2-like post comes before 3-like
		// ones.
		assertTrue(rows(top).get(0).startsWith("Mèo Con Đi Học|2 like"));
		assertTrue(rows(top).get(1).startsWith("Sầu Lẻ Bóng Chiều|3 like"));
		assertTrue(rows(top).get(3).startsWith("Mùa Thu Hà Nội|3 like"));
	}

	@Test
	public void viewUserPostsPagesAndOpensAPost() throws Exception {
		AppStart.tab(main, 4);
		main.findViewById(R.id.btnrateapp).performClick(); // every user's uploads
		// The idle lets the fragment change finish before the list is looked up.
		AppStart.idle(300);
		ListView posts = list(R.id.list_detail);
		AppStart.waitFor(() -> rows(posts).size() == 8);
		assertEquals("Đã tải lên", text(R.id.titleLabelText));
		click(posts, 8);
		settle();
		assertEquals(8, rows(posts).size());
		// The last post on the page opens the playback screen, with its title and author.
		click(posts, 7);
		assertTrue(AppStart.current(main) instanceof PlayRecordFragment);
		assertEquals("Chiều Mưa Sài Gòn", text(R.id.titleLabelText));
		assertEquals("Nguyễn Minh Anh", text(R.id.author_txt));
	}

	@Test
	public void playRecordStreamsCommentsLikesSharesAndSings() throws Exception {
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Collects every MediaPlayer the app creates, so the last one is the player of the post
		// just opened.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		AppStart.tab(main, 4);
		login("thuha", "thuha123");
		ListView posts = list(R.id.list_detail);
		AppStart.waitFor(() -> rows(posts).size() == 8);
		click(posts, 0);
		// The comment list has the same id as the post list it replaced.
		ListView comments = list(R.id.list_detail);
		AppStart.waitFor(() -> rows(comments).size() == 1 && players.get(players.size() - 1).isPlaying());
		assertEquals(168000, players.get(players.size() - 1).getDuration());
		assertTrue(rows(comments).get(0).startsWith("Nguyễn Minh Anh|"));
		((EditText) main.findViewById(R.id.comment_content_edit)).setText("Bé hát hay quá!");
		main.findViewById(R.id.add_comment_btn).performClick();
		AppStart.waitFor(() -> rows(comments).size() == 2);
		// The new comment is listed first, with the commenter's name at the start of the row and
		// the text at the end.
		assertTrue(rows(comments).get(0).startsWith("Lê Thu Hà|") && rows(comments).get(0).endsWith("|Bé hát hay quá!"));
		main.findViewById(R.id.like_btn).performClick();
		// The like count goes from 2 to 3 once the server accepts the like.
		AppStart.waitFor(() -> text(R.id.like_num).equals("3"));
		main.findViewById(R.id.share_btn).performClick();
		// Sharing starts a chooser whose wrapped intent carries text ending in the post link.
		Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://songs.example/?p=8"));
		main.findViewById(R.id.web_btn).performClick();
		assertEquals("http://songs.example/?p=8", shadowOf(main).getNextStartedActivity().getDataString());
		// Row 1 is the older comment, now below the new one; item 0 of its dialog opens the
		// commenter's profile.
		click(comments, 1); // the commenter
		shadowOf(AppStart.dialog()).clickOnItem(0);
		AppStart.waitFor(() -> AppStart.current(main) instanceof UserInforFragment && text(R.id.txt_full_name).length() > 0);
		assertEquals("Nguyễn Minh Anh", text(R.id.txt_full_name));
		back(1);
		main.findViewById(R.id.author_txt).performClick();
		shadowOf(AppStart.dialog()).clickOnItem(1); // the author's posts
		AppStart.waitFor(() -> AppStart.current(main) instanceof ViewUserPostFragment && rows(list(R.id.list_detail)).size() == 1);
		back(1);
		// The sing button opens full-screen karaoke playback.
		main.findViewById(R.id.hat_btn).performClick();
		AppStart.idle(300);
		assertTrue(AppStart.current(main) instanceof FullScreenPlayFragment);
	}

	@Test
	public void aPostWhoseRecordingCannotBeLoadedAndWhoseCommentsComeEmpty() throws Exception {
		// Preparing this post's recording throws, so playback fails with a toast.
		ShadowMediaPlayer.addException(DataSource.toDataSource("http://songs.example/songs/2_7.mp3"),
				new IOException("Prepare failed."));
		AppStart.tab(main, 4);
		ListView posts = list(R.id.list_detail);
		AppStart.waitFor(() -> rows(posts).size() == 8);
		// The server answers the post's comment request with an empty body.
		withEmptyReplies(answered -> {
			click(posts, 1);
			ListView comments = list(R.id.list_detail);
			AppStart.waitFor(() -> comments.getVisibility() == View.VISIBLE
					&& "Khong the phat bai thu nay".equals(ShadowToast.getTextOfLatestToast()));
			// An empty comment reply leaves the list visible and empty instead of failing.
			assertEquals(0, rows(comments).size());
		});
		ImageButton play = (ImageButton) main.findViewById(R.id.ButtonTestPlayPause);
		// The play/pause button keeps the play icon because playback never started.
		assertEquals(R.drawable.play, shadowOf(play.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void userProfileFansEditsAndChangesAvatarAndPassword() throws Exception {
		AppStart.tab(main, 4);
		login("quocbao", "quocbao123");
		ListView posts = list(R.id.list_detail);
		AppStart.waitFor(() -> rows(posts).size() == 8);
		click(posts, 2); // Lê Thu Hà's post
		main.findViewById(R.id.author_txt).performClick();
		shadowOf(AppStart.dialog()).clickOnItem(0);
		// The profile has loaded once both the fan count and the 64-pixel-wide avatar from the
		// server appear.
		AppStart.waitFor(() -> text(R.id.txt_fan_num).equals("1") && avatarWidth() == 64);
		assertEquals("Đăng ký Fan", text(R.id.fan_register_btn));
		// Registering adds one fan and flips the button to cancel; pressing it again removes that
		// fan.
		main.findViewById(R.id.fan_register_btn).performClick();
		AppStart.waitFor(() -> text(R.id.txt_fan_num).equals("2"));
		assertEquals("Hủy Fan", text(R.id.fan_register_btn));
		main.findViewById(R.id.fan_register_btn).performClick();
		AppStart.waitFor(() -> text(R.id.txt_fan_num).equals("1"));
		// My page: a gallery photo cropped, a camera photo cropped, then the profile saved.
		back(2);
		main.findViewById(R.id.btnRecordUpload).performClick();
		AppStart.waitFor(() -> text(R.id.txt_full_name).equals("Phạm Quốc Bảo"));
		// This user has no fans, so a toast is shown instead of a list.
		main.findViewById(R.id.show_fan_list_btn).performClick();
		assertEquals("Không có Fan nào!", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.show_fan_of_btn).performClick();
		assertEquals("Nguyễn Minh Anh", shadowOf(AppStart.dialog()).getItems()[0]);
		// Each fake photo has its own width, so avatarWidth shows which file became the avatar.
		File photo = jpeg(new File(main.getCacheDir(), "photo.jpg"), 40);
		main.findViewById(R.id.user_image_btn).performClick();
		// Item 1 is the gallery pick; item 0 is the camera.
		shadowOf(AppStart.dialog()).clickOnItem(1);
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Returning the gallery result makes the app request a crop, which crop then answers with
		// a 48-pixel image.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		crop(jpeg(new File(main.getCacheDir(), "crop.jpeg"), 48));
		assertEquals(48, avatarWidth());
		// The camera: its photo is cropped too, and the last crop is the one kept.
		main.findViewById(R.id.user_image_btn).performClick();
		shadowOf(AppStart.dialog()).clickOnItem(0);
		IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		// The camera writes to the file named in EXTRA_OUTPUT, so the test writes its photo there
		// before returning RESULT_OK with no data.
		Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
		jpeg(new File(shot.getPath()), 40);
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
		crop(jpeg(new File(main.getCacheDir(), "crop2.jpeg"), 56));
		assertEquals(56, avatarWidth());
		((EditText) main.findViewById(R.id.user_des_edit)).setText("Hát cùng con gái.");
		main.findViewById(R.id.update_profile_btn).performClick();
		// Saving the profile first asks for the current password.
		type(AppStart.dialog(), R.id.txt_pass_current, "quocbao123");
		AppStart.press(AppStart.dialog(), DialogInterface.BUTTON_POSITIVE);
		main.findViewById(R.id.change_pass_btn).performClick();
		type(AppStart.dialog(), R.id.txt_pass_current, "quocbao123");
		type(AppStart.dialog(), R.id.txt_pass_new, "baomoi456");
		type(AppStart.dialog(), R.id.txt_pass_new_re, "baomoi456");
		AppStart.press(AppStart.dialog(), DialogInterface.BUTTON_POSITIVE);
		AppStart.waitFor(() -> "Đổi mật khẩu thành công".equals(ShadowToast.getTextOfLatestToast()));
		// The profile comes back from the server with the uploaded avatar.
		back(1);
		main.findViewById(R.id.btnRecordUpload).performClick();
		// The reopened profile shows the saved description and the 56-pixel avatar from the last
		// crop, now coming from the server.
		AppStart.waitFor(() -> text(R.id.user_des_edit).equals("Hát cùng con gái.") && avatarWidth() == 56);
		back(1);
		main.findViewById(R.id.btnLoginLogOut).performClick();
		// The new password works on the next login.
		login("quocbao", "baomoi456");
		assertEquals("5", pref.getLoginUser());
	}

	@Test
	public void recordingUploadsAfterRegisteringThenSharesAndPostsToFacebook() throws Exception {
		// A recording row with start 5000 and end 125000, whose file lies in the recordings
		// folder.
		recording("Mưa Đêm Thành Phố.mp3", 5000, 125000);
		AppStart.tab(main, 3);
		ListView records = list(R.id.search_category_list);
		click(records, 0);
		shadowOf(AppStart.dialog()).clickOnItem(1); // upload: log in or register first
		AppStart.press(AppStart.dialog(), DialogInterface.BUTTON_NEUTRAL);
		register("ngoclan", "lan12345", "ngoclan@example.com");
		AppStart.waitFor(() -> pref.getLoginUser().equals("6"));
		// After registering, the upload prompt's positive button opens the post form.
		AppStart.press(AppStart.dialog(), DialogInterface.BUTTON_POSITIVE); // Gửi bài
		// The title is prefilled from the recording's file name without its extension.
		assertEquals("Mưa Đêm Thành Phố", ((EditText) AppStart.dialog().findViewById(R.id.txt_post_title)).getText().toString());
		type(AppStart.dialog(), R.id.txt_post_content, "Bài đầu tiên của mình");
		((Spinner) AppStart.dialog().findViewById(R.id.categoryspinner)).setSelection(3);
		// Spinner position 3 was selected just above; the post is found under that category at the
		// end.
		AppStart.press(AppStart.dialog(), DialogInterface.BUTTON_POSITIVE);
		AppStart.waitFor(() -> "Tải lên thành công".equals(shadowOf(AppStart.dialog()).getTitle()));
		// The recording row is now marked as uploaded.
		assertTrue(rows(records).get(0).contains("Đã Upload"));
		AppStart.press(AppStart.dialog(), DialogInterface.BUTTON_POSITIVE); // Share Facebook
		Intent facebook = shadowOf(main).getNextStartedActivity();
		assertEquals(PostFacebookActivity.class.getName(), facebook.getComponent().getClassName());
		Activity post = Robolectric.buildActivity(PostFacebookActivity.class, facebook).setup().get();
		// PostFacebookActivity runs with the intent the app built, and its sharer link carries the
		// new post id 9.
		assertEquals("http://karaoke-site.example/?p=9", shadowOf(post).getNextStartedActivity().getData().getQueryParameter("u"));
		click(records, 0);
		shadowOf(AppStart.dialog()).clickOnItem(1); // share
		Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://karaoke-site.example/?p=9"));
		// The post is on the server, in the category chosen.
		AppStart.tab(main, 4);
		main.findViewById(R.id.collection_btn).performClick();
		// Collection menu row 5 lists the category chosen in the spinner, with the upload first.
		click(list(R.id.listInfo), 5); // Nhạc Trẻ
		AppStart.waitFor(() -> rows(list(R.id.list_detail)).size() == 3);
		assertTrue(rows(list(R.id.list_detail)).get(0).startsWith("Mưa Đêm Thành Phố|0 like|Bài đầu tiên của mình"));
	}

	@Test
	public void shortOrLoggedOutCommentRepeatedLikeAndPasswordChecks() throws Exception {
		AppStart.tab(main, 4);
		ListView posts = list(R.id.list_detail);
		AppStart.waitFor(() -> rows(posts).size() == 8);
		click(posts, 0);
		((EditText) main.findViewById(R.id.comment_content_edit)).setText("Hay");
		// Three letters pass the length check and meet the login check; two letters below fail the
		// length check.
		main.findViewById(R.id.add_comment_btn).performClick();
		assertEquals("Vui lòng đăng nhập để bình luận!", ShadowToast.getTextOfLatestToast());
		((EditText) main.findViewById(R.id.comment_content_edit)).setText("Ha");
		main.findViewById(R.id.add_comment_btn).performClick();
		assertEquals("Binh luan qua ngan", ShadowToast.getTextOfLatestToast());
		back(1);
		login("hoanglong", "hoanglong123");
		click(posts, 0); // liked by hoanglong already
		main.findViewById(R.id.like_btn).performClick();
		// The server answers a repeated like with a toast, and the count stays at 2.
		AppStart.waitFor(() -> "You already liked this song".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2", text(R.id.like_num));
		back(1);
		main.findViewById(R.id.btnRecordUpload).performClick();
		AppStart.waitFor(() -> text(R.id.txt_full_name).equals("Trần Hoàng Long"));
		main.findViewById(R.id.change_pass_btn).performClick();
		type(AppStart.dialog(), R.id.txt_pass_current, "hoanglong123");
		type(AppStart.dialog(), R.id.txt_pass_new, "abc");
		type(AppStart.dialog(), R.id.txt_pass_new_re, "abc");
		AppStart.press(AppStart.dialog(), DialogInterface.BUTTON_POSITIVE);
		// A three-letter new password is refused on the device.
		assertEquals("Mật khẩu quá ngắn", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.change_pass_btn).performClick();
		type(AppStart.dialog(), R.id.txt_pass_current, "sai-mat-khau");
		type(AppStart.dialog(), R.id.txt_pass_new, "long4567");
		type(AppStart.dialog(), R.id.txt_pass_new_re, "long4567");
		AppStart.press(AppStart.dialog(), DialogInterface.BUTTON_POSITIVE);
		// The server's error text is shown as the toast, exactly as it came.
		AppStart.waitFor(() -> "ERROR: wrong password".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void emptyRepliesShowNoPostsAndLeaveTheProfileAsItWas() throws Exception {
		AppStart.waitFor(() -> !pref.getUpdateInfo().equals("ERROR") && !pref.getCategory().equals("ERROR"));
		pref.edit();
		// Login id 3 is set directly, so the info tab loads this user's page without a login
		// request.
		pref.setLoginUser("3");
		pref.commit();
		withEmptyReplies(answered -> {
			AppStart.tab(main, 4);
			// Each step waits for its own request, counted by the local server: 1 the post list, 2
			// the profile, 3 every user's uploads.
			AppStart.waitFor(() -> answered.get() == 1);
			settle();
			assertEquals(0, rows(list(R.id.list_detail)).size());
			main.findViewById(R.id.btnRecordUpload).performClick(); // my page
			AppStart.waitFor(() -> answered.get() == 2);
			settle();
			// An empty profile reply leaves the name blank.
			assertEquals("", text(R.id.txt_full_name));
			back(1);
			main.findViewById(R.id.btnrateapp).performClick(); // every user's uploads
			AppStart.waitFor(() -> answered.get() == 3);
			settle();
			assertEquals(View.VISIBLE, list(R.id.list_detail).getVisibility());
			assertEquals(0, rows(list(R.id.list_detail)).size());
		});
	}

	@Test
	public void avatarFromAUriWithoutAuthorityAndCropsGivingNoDataOrAnUnindexedUri() throws Exception {
		AppStart.tab(main, 4);
		login("quocbao", "quocbao123");
		main.findViewById(R.id.btnRecordUpload).performClick();
		AppStart.waitFor(() -> text(R.id.txt_full_name).equals("Phạm Quốc Bảo"));
		// The gallery's URI has no authority: it goes to the crop as it is.
		Uri pathOnly = Uri.parse("file:" + jpeg(new File(main.getCacheDir(), "photo.jpg"), 40).getPath());
		IntentForResult crop = pick(pathOnly);
		assertEquals(pathOnly, crop.intent.getData());
		// The crop writes the file it was given and returns no data.
		jpeg(new File(crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class).getPath()), 52);
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, null);
		AppStart.idle(100);
		assertEquals(52, avatarWidth());
		// The crop returns its own content URI, for which the resolver has no row: its path is read.
		ShadowContentResolver.registerProviderInternal("crop.example", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				return new MatrixCursor(projection);
			}
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String selection, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		});
		crop = pick(pathOnly);
		File cropped = jpeg(new File(main.getCacheDir(), "crop.jpeg"), 60);
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://crop.example" + cropped.getAbsolutePath())));
		AppStart.idle(100);
		assertEquals(60, avatarWidth());
	}

	@Test
	public void uploadOfARecordingWhoseFileIsGone() throws Exception {
		// The row stays saved while its file is deleted.
		recording("Đã xóa.mp3", 0, 90000).delete();
		AppStart.tab(main, 4);
		login("thuha", "thuha123");
		AppStart.tab(main, 3);
		click(list(R.id.search_category_list), 0);
		shadowOf(AppStart.dialog()).clickOnItem(1);
		// Choosing upload on that row shows a missing-file toast.
		assertEquals("File nhạc có thể đã bị xóa", ShadowToast.getTextOfLatestToast());
	}

	/*
	 * Helpers
	 */

	// A recording row as the recorder leaves it: the file in the recordings folder and the song.
	private static File recording(String name, long start, long end) throws Exception {
		// The same folder FileManager lists, so the recordings tab finds the file.
		File dir = new File(Environment.getExternalStorageDirectory(), "HatKaraoke");
		dir.mkdirs();
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Ten bytes, so the file exists and has content.
			out.write(new byte[] { 'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0 });
		}
		VideoItem song = new VideoItem();
		song.setId("nZ5sX2vFk8J");
		song.setTitle("Mưa Đêm Thành Phố Karaoke");
		UserRecordVideo row = new UserRecordVideo(song);
		row.setStartTime(start);
		row.setEndTime(end);
		row.setFileName(file.getAbsolutePath());
		// Saved so that the recordings tab lists the file with the song's id and times.
		row.save();
		return file;
	}

	// A photo the given pixels wide.
	private static File jpeg(File file, int width) throws Exception {
		// 30 pixels high and black; only the width matters to avatarWidth.
		ImageIO.write(new BufferedImage(width, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	// Waits for the crop request the app makes from its worker thread and hands in the cropped file.
	private void crop(File cropped) throws Exception {
		// The data URI points at the cropped file; the idle lets the app load it into the avatar.
		shadowOf(main).receiveResult(cropRequest().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cropped)));
		AppStart.idle(100);
	}

	private IntentForResult cropRequest() throws Exception {
		AppStart.idle(100);
		// The latest dialog is the one the app shows while preparing the crop; once it closes, the
		// crop request has been started.
		Dialog wait = ShadowDialog.getLatestDialog();
		AppStart.waitFor(() -> !wait.isShowing());
		IntentForResult[] crop = new IntentForResult[1];
		// Takes earlier for-result starts off the queue until the one with the crop action.
		while (!"com.android.camera.action.CROP".equals((crop[0] = shadowOf(main).getNextStartedActivityForResult()).intent.getAction())) {
		}
		return crop[0];
	}

	// Picks the photo from the gallery on the profile shown and returns the crop request.
	private IntentForResult pick(Uri photo) throws Exception {
		main.findViewById(R.id.user_image_btn).performClick();
		shadowOf(AppStart.dialog()).clickOnItem(1);
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
		return cropRequest();
	}

	/**
	 * Lets the steps throw checked exceptions and read the reply counter.
	 */
	private interface Steps {
		void run(AtomicInteger answered) throws Exception;
	}

	// Runs the steps while every request is answered 200 with an empty body, counted in answered.
	private static void withEmptyReplies(Steps steps) throws Exception {
		AtomicInteger answered = new AtomicInteger();
		// Port 0 takes any free port on loopback.
		HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		empty.createContext("/", exchange -> {
			// The request body is read fully before answering, so the client's write completes.
			exchange.getRequestBody().readAllBytes();
			// A length of -1 sends no body at all.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
			// Counted after the reply is sent, so a test waiting on answered sees it only once the
			// app can read the reply.
			answered.incrementAndGet();
		});
		empty.start();
		// Requests go through the HTTP proxy set in system properties, so changing only the port
		// sends them here.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(empty.getAddress().getPort()));
		try {
			steps.run(answered);
		} finally {
			// Restored even when a step fails, so later requests reach the stubs again.
			System.setProperty("http.proxyPort", port);
			empty.stop(0);
		}
	}

	private void login(String user, String password) throws Exception {
		main.findViewById(R.id.btnLoginLogOut).performClick();
		AlertDialog form = AppStart.dialog();
		type(form, R.id.txt_username, user);
		type(form, R.id.txt_password, password);
		AppStart.press(form, DialogInterface.BUTTON_POSITIVE);
		// Waits until the login dialog has been replaced or closed, which happens after the
		// server's answer.
		AppStart.waitFor(() -> AppStart.dialog() != form);
	}

	private void register(String user, String password, String email) {
		AlertDialog form = AppStart.dialog();
		type(form, R.id.txt_username, user);
		type(form, R.id.txt_password, password);
		type(form, R.id.txt_email, email);
		// No wait here: callers poll for the outcome they expect.
		AppStart.press(form, DialogInterface.BUTTON_POSITIVE);
	}

	private static void type(AlertDialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	private ListView list(int id) {
		return (ListView) main.findViewById(id);
	}

	private String text(int id) {
		TextView view = (TextView) main.findViewById(id);
		// A view that is not on screen yet reads as empty text, which keeps waitFor conditions
		// from throwing.
		return view == null ? "" : view.getText().toString();
	}

	private int avatarWidth() {
		ImageButton avatar = (ImageButton) main.findViewById(R.id.user_image_btn);
		// Gives 0 while the profile screen is not shown; otherwise it reads the drawable as a
		// bitmap.
		return avatar == null ? 0 : ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth();
	}

	private void back(int times) {
		for (int i = 0; i < times; i++) {
			// The idle after each back press lets the fragment pop finish.
			main.onBackPressed();
			AppStart.idle(300);
		}
	}

	private static void click(ListView list, int position) {
		// The row view is built from the adapter and passed as the clicked view, as a real tap
		// would pass it.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		AppStart.idle(300);
	}

	// Lets replies that change nothing arrive.
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 3; i++) {
			// The real sleep lets background requests finish; the idle then runs the UI results
			// they posted.
			Thread.sleep(100);
			AppStart.idle(100);
		}
	}

	// The visible texts of each row, "|"-joined, footer rows left out.
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// A hidden list counts as empty.
		for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getCount() - list.getFooterViewsCount(); i++) {
			StringBuilder row = new StringBuilder();
			texts(list.getAdapter().getView(i, null, list), row);
			// Drops the leading "|", or nothing for a row with no visible text.
			rows.add(row.substring(Math.min(1, row.length())));
		}
		return rows;
	}

	private static void texts(View view, StringBuilder out) {
		// Hidden TextViews are left out, but the children of a hidden group are still visited.
		if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
			out.append('|').append(((TextView) view).getText());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts(((ViewGroup) view).getChildAt(i), out);
		}
	}
}
