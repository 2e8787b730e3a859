/*
 * Runs video searches, by keyword or by video category, and extracts the IDs of the videos found.
 * The two request overloads share the same settings: the snippet part and a fields filter down to
 * nextPageToken and each item's id.videoId. They also share MAX_RESULTS per page, relevance order,
 * region JP, moderate safe search and type video. They differ only in setting a keyword or a
 * category ID on their own resource type. parseVideoId joins the IDs of one response page.
 */
package com.brisatra.droid.hatkaraoke.wrapper.dataapi.util;

import android.content.Context;

import com.brisatra.droid.hatkaraoke.util.HttpRequest;
import com.brisatra.droid.hatkaraoke.util.StringUtil;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.ResponseProperty;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.resource.BaseResource;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.resource.SearchCategory;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.resource.SearchKeyword;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 動画検索APIのListメソッド用クラス.
 *
 */
public class SearchListMethodUtil extends YouTubePageTokenUtil {

	private static final String PARAM_PART = "snippet";
	private static final String PARAM_FIELDS = "nextPageToken,items(id(videoId))";
	private static final String PARAM_ORDER = "relevance";
	private static final String PARAM_REGION_CODE = "JP";
	private static final String PARAM_SAFE_SEARCH = "moderate";
	private static final String PARAM_TYPE = "video";

	/**
	 * Keyword search. nextPageToken is applied only when non-empty, so a call without it asks for
	 * the first page.
	 */
	public static void request(Context context, HttpRequest.HttpRequestListener<JSONObject> listener, SearchKeyword searchKeyword, String nextPageToken, String keyword) {
		searchKeyword.setPart(PARAM_PART);
		searchKeyword.setFields(PARAM_FIELDS);
		searchKeyword.setMaxResults(BaseResource.MAX_RESULTS);
		if (!StringUtil.isEmpty(nextPageToken)) {
			searchKeyword.setNextPageToken(nextPageToken);
		}
		searchKeyword.setOrder(PARAM_ORDER);
		searchKeyword.setRegionCode(PARAM_REGION_CODE);
		searchKeyword.setSafeSearch(PARAM_SAFE_SEARCH);
		searchKeyword.setType(PARAM_TYPE);
		searchKeyword.setKeyword(keyword);
		searchKeyword.list(context, listener);
	}

	/**
	 * Category search with the same parameters as the keyword search; setVideoCategoryId takes the
	 * place of setKeyword.
	 */
	public static void request(Context context, HttpRequest.HttpRequestListener<JSONObject> listener, SearchCategory searchCategory, String nextPageToken, String videoCategoryId) {
		searchCategory.setPart(PARAM_PART);
		searchCategory.setFields(PARAM_FIELDS);
		searchCategory.setMaxResults(BaseResource.MAX_RESULTS);
		if (!StringUtil.isEmpty(nextPageToken)) {
			searchCategory.setNextPageToken(nextPageToken);
		}
		searchCategory.setOrder(PARAM_ORDER);
		searchCategory.setRegionCode(PARAM_REGION_CODE);
		searchCategory.setSafeSearch(PARAM_SAFE_SEARCH);
		searchCategory.setType(PARAM_TYPE);
		searchCategory.setVideoCategoryId(videoCategoryId);
		searchCategory.list(context, listener);
	}


	/**
	 * Unlike the playlist-items parser, this reads the ID from each item's id object. Returns null
	 * when parseCheckError rejects data. For IDs x and y the result is x,y, with the trailing
	 * comma removed by substring. An item without id.videoId throws JSONException.
	 */
	public static String parseVideoId(JSONObject data) throws JSONException {
		String ret = null;
		if (YouTubeErrorUtil.parseCheckError(data)) {
			JSONArray items = data.getJSONArray(ResponseProperty.ITEMS.get());
			String tmp = "";
			String videoId = null;
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				JSONObject id = item.getJSONObject(ResponseProperty.ID.get());
				videoId = id.getString(ResponseProperty.VIDEO_ID.get());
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
