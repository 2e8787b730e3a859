/*
 * Looks up a related playlist ID of the signed-in user's own channel. request fills a Channels
 * resource with the contentDetails part, a fields filter narrowed to one related-playlist key, the
 * access token and mine=true, then starts the list call. parsePlaylistId reads that same key back
 * out of the JSON the listener receives, so both calls must be given the same
 * RelatedPlaylistsType.
 */
package com.brisatra.droid.hatkaraoke.wrapper.dataapi.util;

import android.content.Context;

import com.brisatra.droid.hatkaraoke.util.HttpRequest;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.ResponseProperty;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.resource.Channels;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * チャンネルAPIのListメソッド用クラス.
 *
 */
public class ChannelsListMethodUtil {

	private static final String PARAM_PART = "contentDetails";

	/**
	 * Every setter runs before list, so the resource is fully configured when the request starts
	 * and the result arrives through listener.
	 */
	public static void request(Context context,	HttpRequest.HttpRequestListener<JSONObject> listener, Channels channels, ResponseProperty.RelatedPlaylistsType relatedPlaylistsType, String authToken) {
		channels.setPart(PARAM_PART);
		channels.setFields(getParamFields(relatedPlaylistsType));
		channels.setAccessToken(authToken);
		channels.setMine(true);
		channels.list(context, listener);
	}

	/**
	 * Returns null when YouTubeErrorUtil.parseCheckError rejects data. Only the first item is
	 * read, and an empty items array makes getJSONObject(0) throw JSONException.
	 */
	public static String parsePlaylistId(JSONObject data, ResponseProperty.RelatedPlaylistsType relatedPlaylistsType) throws JSONException {
		String ret = null;
		if (YouTubeErrorUtil.parseCheckError(data)) {
			JSONArray items = data.getJSONArray(ResponseProperty.ITEMS.get());
			JSONObject item = items.getJSONObject(0);
			JSONObject contentDetails = item.getJSONObject(ResponseProperty.CONTENT_DETAILS.get());
			JSONObject relatedPlaylists = contentDetails.getJSONObject(ResponseProperty.RELATED_PLAYLISTS.get());
			ret = relatedPlaylists.getString(relatedPlaylistsType.get());
		}
		return ret;
	}

	/**
	 * For a type whose get() returns X, builds items(contentDetails(relatedPlaylists(X))), the
	 * nested fields filter that keeps only that one key in the response.
	 */
	private static String getParamFields(ResponseProperty.RelatedPlaylistsType relatedPlaylistsType) {
		StringBuilder sb = new StringBuilder();
		sb.append("items");
		sb.append("(");
		sb.append("contentDetails");
		sb.append("(");
		sb.append("relatedPlaylists");
		sb.append("(");
		sb.append(relatedPlaylistsType.get());
		sb.append(")");
		sb.append(")");
		sb.append(")");
		return sb.toString();
	}
}
