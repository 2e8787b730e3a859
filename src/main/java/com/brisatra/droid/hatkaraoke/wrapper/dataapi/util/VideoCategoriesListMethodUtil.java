/*
 * Loads the video categories for region JP, with titles in ja_JP, and turns them into CategoryItem
 * objects. request sets part, fields, region and language, then calls list. parse reads the id and
 * snippet.title of each item in the response the listener receives.
 */
package com.brisatra.droid.hatkaraoke.wrapper.dataapi.util;

import android.content.Context;

import com.brisatra.droid.hatkaraoke.data.CategoryItem;
import com.brisatra.droid.hatkaraoke.util.HttpRequest;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.ResponseProperty;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.resource.VideoCategories;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 動画カテゴリーAPIのListメソッド用クラス.
 *
 */
public class VideoCategoriesListMethodUtil {

	private static final String PARAM_PART = "snippet";
	private static final String PARAM_FIELDS = "items(id,snippet(title))";
	private static final String PARAM_REGION_CODE = "JP";
	private static final String PARAM_HL = "ja_JP";

	/**
	 * No page token or page size is set here, unlike the paged list utilities in this package.
	 */
	public static void request(Context context, HttpRequest.HttpRequestListener<JSONObject> listener, VideoCategories videoCategories) {
		videoCategories.setPart(PARAM_PART);
		videoCategories.setFields(PARAM_FIELDS);
		videoCategories.setRegionCode(PARAM_REGION_CODE);
		videoCategories.setHl(PARAM_HL);
		videoCategories.list(context, listener);
	}

	/**
	 * Returns null when parseCheckError rejects data, and an empty list for an empty items array.
	 * Any item without id or snippet.title throws JSONException, and no partial list is returned.
	 */
	public static List<CategoryItem> parse(JSONObject data) throws JSONException {
		List<CategoryItem> ret = null;
		if (YouTubeErrorUtil.parseCheckError(data)) {
			JSONArray items = data.getJSONArray(ResponseProperty.ITEMS.get());
			ret = new ArrayList<CategoryItem>(items.length());

			String id = null;
			String title = null;

			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				id = item.getString(ResponseProperty.ID.get());
				JSONObject snippet = item.getJSONObject(ResponseProperty.SNIPPET.get());
				title = snippet.getString(ResponseProperty.TITLE.get());

				CategoryItem categoryItem = new CategoryItem();
				categoryItem.setId(id);
				categoryItem.setTitle(title);
				ret.add(categoryItem);
			}
		}
		return ret;

	}

}
