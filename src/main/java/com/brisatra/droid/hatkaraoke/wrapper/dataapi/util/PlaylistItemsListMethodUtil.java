/*
 * Pages through the video IDs of a playlist. Both request overloads ask for contentDetails,
 * filtered down to nextPageToken and each item's videoId, at BaseResource.MAX_RESULTS per page.
 * The second overload also sends an access token. parseVideoId then joins the video IDs of one
 * response page into a single comma-separated string.
 */
package com.brisatra.droid.hatkaraoke.wrapper.dataapi.util;

import android.content.Context;

import com.brisatra.droid.hatkaraoke.util.HttpRequest;
import com.brisatra.droid.hatkaraoke.util.StringUtil;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.ResponseProperty;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.resource.BaseResource;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.resource.PlaylistItems;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * プレイリストアイテムAPIのListメソッド用クラス.
 *
 */
public class PlaylistItemsListMethodUtil extends YouTubePageTokenUtil {

	private static final String PARAM_PART = "contentDetails";
	private static final String PARAM_FIELDS = "nextPageToken,items(contentDetails(videoId))";

	public static void request(Context context, HttpRequest.HttpRequestListener<JSONObject> listener, PlaylistItems playlistItems, String playlistId, String nextPageToken) {
		playlistItems.setPart(PARAM_PART);
		playlistItems.setFields(PARAM_FIELDS);
		playlistItems.setMaxResults(BaseResource.MAX_RESULTS);
		// The token is set only when non-empty, so a first-page call passes none and no token is
		// set by this call.
		if (!StringUtil.isEmpty(nextPageToken)) {
			playlistItems.setNextPageToken(nextPageToken);
		}
		playlistItems.setPlaylistId(playlistId);
		playlistItems.list(context, listener);
	}

	/**
	 * Same request as the overload above, with setAccessToken added before list.
	 */
	public static void request(Context context, HttpRequest.HttpRequestListener<JSONObject> listener, PlaylistItems playlistItems, String playlistId, String nextPageToken, String authToken) {
		playlistItems.setPart(PARAM_PART);
		playlistItems.setFields(PARAM_FIELDS);
		playlistItems.setMaxResults(BaseResource.MAX_RESULTS);
		if (!StringUtil.isEmpty(nextPageToken)) {
			playlistItems.setNextPageToken(nextPageToken);
		}
		playlistItems.setAccessToken(authToken);
		playlistItems.setPlaylistId(playlistId);
		playlistItems.list(context, listener);
	}

	/**
	 * Returns null when parseCheckError rejects data. For items with IDs a, b and c it builds
	 * a,b,c, and substring trims the last comma. The isEmpty check covers the empty string that an
	 * empty items array leaves, where substring would otherwise be cut at -1. A missing
	 * contentDetails or videoId throws JSONException.
	 */
	public static String parseVideoId(JSONObject data) throws JSONException {
		String ret = null;
		if (YouTubeErrorUtil.parseCheckError(data)) {
			JSONArray items = data.getJSONArray(ResponseProperty.ITEMS.get());
			String tmp = "";
			String videoId = null;
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				JSONObject contentDetails = item.getJSONObject(ResponseProperty.CONTENT_DETAILS.get());
				videoId = contentDetails.getString(ResponseProperty.VIDEO_ID.get());
				tmp += videoId;
				tmp += ",";
			}
			if (!StringUtil.isEmpty(tmp)) {
				ret = tmp.substring(0, tmp.length() - 1);
			}
		}
		return ret;
	}

}
