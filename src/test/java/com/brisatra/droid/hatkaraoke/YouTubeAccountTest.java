/*
 * Drives the signed-in YouTube features. Tests start the stub servers and reach MainActivity
 * through AppStart.toMain. Most then put a "com.google" account and token into Robolectric's
 * shadow AccountManager with signIn, register that token with stubs.YouTubeServer, and open the
 * favourites tab with openFavourites, which clicks through the app's login dialogs. Request
 * results come through callbacks that append to a list, and AppStart.waitFor polls that list's
 * size, so each request is awaited before the next starts. The list helpers id, played and shown
 * are shared from YouTubeSearchTest.
 */
package com.brisatra.droid.hatkaraoke;

import static com.brisatra.droid.hatkaraoke.AppStart.dialog;
import static com.brisatra.droid.hatkaraoke.YouTubeSearchTest.id;
import static com.brisatra.droid.hatkaraoke.YouTubeSearchTest.played;
import static com.brisatra.droid.hatkaraoke.YouTubeSearchTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;

import com.brisatra.droid.hatkaraoke.core.TabItem;
import com.brisatra.droid.hatkaraoke.data.PlaylistItem;
import com.brisatra.droid.hatkaraoke.util.HttpRequest;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.MyPlaylistsRequest;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.RelatedPlaylistsRegisterRequest;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.RelatedPlaylistsVideoRequest;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.ResponseProperty;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The signed-in account's favourites and playlists. The host's AccountManager holds a
 * "com.google" account; stubs.YouTubeServer knows the tokens a run registers.
 */
@RunWith(RobolectricTestRunner.class)
public class YouTubeAccountTest {

	/**
	 * signIn and the refresh step in the third test store their tokens under this same token type,
	 * so the fresh token overwrites the expired one for the same account.
	 */
	private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/youtube";
	private final Account account = new Account("minhanh@gmail.com", "com.google");

	@Before
	public void setUp() throws Exception {
		stubs.Servers.start();
	}

	@Test
	public void favouritesAfterLoginThenAddAndMyPlaylists() throws Exception {
		MainActivity main = AppStart.toMain(false);
		signIn(main, "tok-minhanh-1");
		// Registered after signIn but before openFavourites makes the first listing; the server
		// stub knows only the tokens registered this way.
		stubs.YouTubeServer.addToken("tok-minhanh-1");
		openFavourites(main);
		ListView list = favourites(main);
		List<String> ids = ids(list);
		// containsAll rather than equality, so extra favourites do not fail the check; the list's
		// ids serve as the failure message.
		assertTrue(ids.toString(), ids.containsAll(List.of("dF9kL4sWq7U", "oB8dC4bGl1K", "uI0lW2rXn9B")));
		// Row 0 must open the player with that same id as its first item.
		list.performItemClick(null, 0, 0);
		assertEquals(ids.get(0), played(main));
		main.onBackPressed();

		// Callback values land here in arrival order. The insert adds one entry and the listing
		// adds two (its code and a summary string), which is why the waits count to 1 and then to
		// 3.
		final List<Object> results = new ArrayList<Object>();
		new RelatedPlaylistsRegisterRequest(main, "zQ0bU7oMf4E", ResponseProperty.RelatedPlaylistsType.FAVORITES,
				main.getYouTubeAccount(), code -> results.add(code)).insert();
		AppStart.waitFor(() -> results.size() == 1);
		new MyPlaylistsRequest(main, main.getYouTubeAccount(), (code, items) -> {
			results.add(code);
			results.add(items.get(0).getId() + " " + items.get(1).getId() + " " + items.size());
		}).list();
		AppStart.waitFor(() -> results.size() == 3);
		assertEquals(List.of(HttpRequest.ResultCode.SUCCESS, HttpRequest.ResultCode.SUCCESS,
				"PLmaTapHat05 PLmaRiengTu06 2"), results);

		// Leaving for the PLAYLIST tab and coming back shows the favourites screen again, now with
		// the video inserted by the request above.
		main.movePrimaryFragmentTab(TabItem.PLAYLIST, true, false);
		AppStart.idle(500);
		main.movePrimaryFragmentTab(TabItem.FAVORITE, true, false);
		AppStart.idle(500);
		assertEquals("zQ0bU7oMf4E", id(favourites(main), 0)); // inserted at position 0
	}

	@Test
	public void favouritesListedAgainAfterTheLastPageStartOver() throws Exception {
		MainActivity main = AppStart.toMain(false);
		signIn(main, "tok-minhanh-1");
		stubs.YouTubeServer.addToken("tok-minhanh-1");
		openFavourites(main);
		favourites(main);
		final List<Object> results = new ArrayList<Object>();
		// One request object is listed twice; its callback records code and item count as one
		// string, so the two calls compare directly.
		RelatedPlaylistsVideoRequest request = new RelatedPlaylistsVideoRequest(main,
				ResponseProperty.RelatedPlaylistsType.FAVORITES, main.getYouTubeAccount(),
				(code, items) -> results.add(code + " " + items.size()));
		request.list();
		AppStart.waitFor(() -> results.size() == 1);
		request.list(); // the one page was the last: from the start again
		AppStart.waitFor(() -> results.size() == 2);
		assertTrue(results.toString(), results.get(0).toString().matches("SUCCESS [34]")); // 4 once one is added
		assertEquals(results.get(0), results.get(1));
	}

	@Test
	public void unauthorizedSignedOutAndExpiredTokenRefreshed() throws Exception {
		MainActivity main = AppStart.toMain(false);
		final List<Object> results = new ArrayList<Object>();
		new MyPlaylistsRequest(main, main.getYouTubeAccount(), (code, items) -> results.add(code)).list();
		AppStart.waitFor(() -> results.size() == 1);
		assertEquals(HttpRequest.ResultCode.NETWORK_UNAUTHORIZED_ERROR, results.get(0)); // 401, no token

		// The stored token has expired: the server refuses it, and once it is invalidated the
		// account asks for consent again, after which AccountManager holds a fresh token.
		shadowOf(AccountManager.get(main)).addAuthenticator("com.google");
		signIn(main, "tok-minhanh-expired");
		// Drains every activity start queued so far, so the peek below can only see a start made
		// after the favourites are opened with the expired token.
		while (shadowOf(main).getNextStartedActivityForResult() != null) {
		}
		openFavourites(main);
		AppStart.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult consent = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(1, consent.requestCode);
		// Stored and registered before receiveResult delivers RESULT_OK, so whatever runs after
		// consent finds a token the server accepts.
		AccountManager.get(main).setAuthToken(account, SCOPE, "tok-minhanh-2");
		stubs.YouTubeServer.addToken("tok-minhanh-2");
		shadowOf(main).receiveResult(consent.intent, Activity.RESULT_OK, null);
		assertTrue(ids(favourites(main)).contains("uI0lW2rXn9B"));
	}

	/** Puts the account and its token into the host's AccountManager. */
	private void signIn(MainActivity main, String token) {
		// Adds the account through the shadow, then sets its token; a second call with another
		// token overwrites the one stored under SCOPE.
		shadowOf(AccountManager.get(main)).addAccount(account);
		AccountManager.get(main).setAuthToken(account, SCOPE, token);
	}

	/** Opens TabItem.FAVORITE and logs in through MainActivity's dialogs. */
	private static void openFavourites(MainActivity main) {
		main.movePrimaryFragmentTab(TabItem.FAVORITE, true, false);
		AppStart.idle(500);
		// Confirms the first dialog, lets the next one appear, then picks row 0 of that list
		// dialog. dialog() returns the latest dialog, so the idle between the two steps is what
		// makes it the second one.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.idle(100);
		shadowOf(dialog()).clickOnItem(0);
	}

	/** Waits until the favourites list is shown. */
	private static ListView favourites(MainActivity main) throws Exception {
		ListView list = shown(main);
		// shown also returns on a message or an open dialog; this waits for the list itself,
		// within waitFor's limit.
		AppStart.waitFor(() -> list.getVisibility() == ListView.VISIBLE);
		return list;
	}

	private static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<String>();
		// The adapter count includes footer rows such as the "next" row, so they are subtracted: a
		// count of 4 with one footer gives the ids of rows 0 to 2.
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			ids.add(id(list, i));
		}
		return ids;
	}
}
