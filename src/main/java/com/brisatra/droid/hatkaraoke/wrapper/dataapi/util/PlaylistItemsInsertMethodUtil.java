/*
 * Adds one video to a playlist. request sets the snippet part and a hand-built JSON body on the
 * PlaylistItems resource, then calls insert with the access token. The body always asks for
 * position 0 and a resource of kind youtube#video.
 */
package com.brisatra.droid.hatkaraoke.wrapper.dataapi.util;

import android.content.Context;

import com.brisatra.droid.hatkaraoke.util.HttpRequest;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.resource.PlaylistItems;

import org.json.JSONObject;

/**
 * プレイリストアイテムAPIのInsertメソッド用クラス.
 */
public class PlaylistItemsInsertMethodUtil {
	private static final String PARAM_PART = "snippet";
	/**
	 * Placed on both sides of each key and each value that generateBody writes, including
	 * position, so position is sent in the same form as the string values.
	 */
	private static final String COMMA = String.valueOf((char) 34);

	private static final String BODY_SNIPPET = COMMA + PARAM_PART + COMMA + ": ";
	private static final String BODY_PLAYLIST_ID = COMMA + "playlistId" + COMMA + ": ";
	private static final String BODY_POSITION = COMMA + "position" + COMMA + ": ";
	private static final String BODY_RESPURCE_ID = COMMA + "resourceId" + COMMA  + ": ";
	private static final String BODY_KIND = COMMA + "kind" + COMMA  + ": ";
	private static final String BODY_VIDEO_ID = COMMA + "videoId" + COMMA  + ": ";
	private static final String BEGIN = "{";
	private static final String END = "}";

	/**
	 * Create playlistItems.
	 *
	 * @param context
	 * @param listener
	 * @param playlistItems
	 * @param playlistId
	 * @param videoId
	 * @param authToken
	 */
	public static void request(Context context, HttpRequest.HttpRequestListener<JSONObject> listener, PlaylistItems playlistItems, String playlistId, String videoId, String authToken) {
		// Position and kind are fixed here; only playlistId and videoId vary between calls.
		String position = "0";
		String kind = "youtube#video";

		// The part and the body are set before insert, which sends them together with authToken.
		playlistItems.setPart(PARAM_PART);
		playlistItems.setBody(generateBody(playlistId, position, kind, videoId));
		playlistItems.insert(context, authToken, listener);
	}

	/**
	 * Produces {snippet: {playlistId: P, position: 0, resourceId: {kind: youtube#video, videoId:
	 * V}}}, with each key and value enclosed in COMMA characters. Entries are separated by ",",
	 * the values are appended as given, and the three END appends close the resourceId, snippet
	 * and outer objects in that order.
	 */
	private static String generateBody(String playlistId, String position, String kind, String videoId) {
		StringBuilder sb = new StringBuilder();
		sb.append(BEGIN);
		sb.append(BODY_SNIPPET);
			sb.append(BEGIN);
			sb.append(BODY_PLAYLIST_ID);
				sb.append(COMMA);
				sb.append(playlistId);
				sb.append(COMMA);
				sb.append(",");
			sb.append(BODY_POSITION);
				sb.append(COMMA);
				sb.append(position);
				sb.append(COMMA);
				sb.append(",");
			sb.append(BODY_RESPURCE_ID);
				sb.append(BEGIN);
				sb.append(BODY_KIND);
					sb.append(COMMA);
					sb.append(kind);
					sb.append(COMMA);
					sb.append(",");
				sb.append(BODY_VIDEO_ID);
					sb.append(COMMA);
					sb.append(videoId);
					sb.append(COMMA);
				sb.append(END);
			sb.append(END);
		sb.append(END);
		return sb.toString();
	}

}
