/*
 * Fetches the signed-in user's own playlists one page at a time and turns each into a
 * PlaylistItem. requestMyPlaylists sets the snippet and contentDetails parts, the page size, the
 * token and mine=true before listing. Its fields filter keeps only nextPageToken plus each item's
 * id, title, default thumbnail and contentDetails. parseMyPlaylistItem reads those same fields out
 * of the JSON the listener receives.
 */
package com.brisatra.droid.hatkaraoke.wrapper.dataapi.util;

import android.content.Context;

import com.brisatra.droid.hatkaraoke.data.PlaylistItem;
import com.brisatra.droid.hatkaraoke.util.HttpRequest;
import com.brisatra.droid.hatkaraoke.util.StringUtil;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.ResponseProperty;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.resource.BaseResource;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.resource.Playlists;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * プレイリストAPIのListメソッド用クラス.
 *
 */
public class PlaylistsListMethodUtil extends YouTubePageTokenUtil {

	private static final String PARAM_PART = "snippet,contentDetails";
	private static final String PARAM_FIELDS = "nextPageToken,items(id,snippet(title,thumbnails(default)),contentDetails)";

	public static void requestMyPlaylists(Context context, HttpRequest.HttpRequestListener<JSONObject> listener, Playlists playlists, String nextPageToken, String authToken) {
		playlists.setPart(PARAM_PART);
		playlists.setFields(PARAM_FIELDS);
		playlists.setMaxResults(BaseResource.MAX_RESULTS);
		// Only a non-empty token is passed on, so the first page is requested without one.
		if (!StringUtil.isEmpty(nextPageToken)) {
			playlists.setNextPageToken(nextPageToken);
		}
		playlists.setAccessToken(authToken);
		playlists.setMine(true);
		playlists.list(context, listener);
	}

	/**
	 * Returns null when parseCheckError rejects data, and an empty list when items is empty. Every
	 * field is read with a throwing getter. So one item that lacks, for example, its default
	 * thumbnail aborts the whole page with JSONException instead of skipping that item.
	 */
	public static List<PlaylistItem> parseMyPlaylistItem(JSONObject data) throws JSONException {
		List<PlaylistItem> ret = null;
		if (YouTubeErrorUtil.parseCheckError(data)) {
			JSONArray items = data.getJSONArray(ResponseProperty.ITEMS.get());
			ret = new ArrayList<PlaylistItem>(items.length());

			// These are declared outside the loop and overwritten on each pass. Each value is
			// copied into a new PlaylistItem before the next item is read.
			String id = null;
			String title = null;
			String thumbnailsUrl = null;
			String itemCount = null;

			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				id = item.getString(ResponseProperty.ID.get());
				JSONObject snippet = item.getJSONObject(ResponseProperty.SNIPPET.get());
				title = snippet.getString(ResponseProperty.TITLE.get());
				JSONObject thumbnails = snippet.getJSONObject(ResponseProperty.THUMBNAILS.get());
				JSONObject thumbnailsDefault = thumbnails.getJSONObject(ResponseProperty.DEFAULT.get());
				thumbnailsUrl = thumbnailsDefault.getString(ResponseProperty.URL.get());
				JSONObject contentDetails = item.getJSONObject(ResponseProperty.CONTENT_DETAILS.get());
				// itemCount is read with getString, so a numeric value arrives as its text; for
				// example, 12 becomes "12".
				itemCount = contentDetails.getString(ResponseProperty.ITEM_COUNT.get());

				PlaylistItem playlistItem = new PlaylistItem();
				playlistItem.setId(id);
				playlistItem.setTitle(title);
				playlistItem.setThumbnailsUrl(thumbnailsUrl);
				playlistItem.setItemCount(itemCount);
				ret.add(playlistItem);
			}
		}
		return ret;
	}
}
