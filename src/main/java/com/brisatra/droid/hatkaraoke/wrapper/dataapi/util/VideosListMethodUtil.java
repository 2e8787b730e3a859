/*
 * Requests video details, either for a given videoId or for the mostPopular chart of a category in
 * region JP. It turns the response into display-ready VideoItem objects. Both request overloads
 * share the part list and a fields filter down to id, title, default thumbnail, channel title,
 * duration and view count. parse reads exactly those fields, formatting duration with
 * DurationDataFormat and view count with ViewCountDataFormat. isVideoChartNotFound lets a caller
 * tell a missing chart apart from other reasons in an error response.
 */
package com.brisatra.droid.hatkaraoke.wrapper.dataapi.util;

import android.content.Context;

import com.brisatra.droid.hatkaraoke.data.VideoItem;
import com.brisatra.droid.hatkaraoke.util.HttpRequest;
import com.brisatra.droid.hatkaraoke.util.StringUtil;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.ResponseProperty;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.resource.BaseResource;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.resource.VideosChart;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.resource.VideosDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 動画一覧APIのListメソッド用クラス.
 *
 */
public class VideosListMethodUtil extends YouTubePageTokenUtil {

	/**
	 * Matched with StringUtil.isEquals against each error reason in isVideoChartNotFound.
	 */
	private static final String VIDEO_CHART_NOT_FOUND = "videoChartNotFound";
	private static final String PARAM_PART = "snippet,contentDetails,statistics";
	private static final String PARAM_FIELDS = "nextPageToken,items(id,snippet(title,thumbnails(default),channelTitle),contentDetails(duration),statistics(viewCount))";
	private static final String PARAM_REGION_CODE = "JP";
	private static final String PARAM_CHART = "mostPopular";

	/**
	 * Detail lookup. No page token is set here, so unlike the chart overload this one never asks
	 * for a later page.
	 */
	public static void request(Context context, HttpRequest.HttpRequestListener<JSONObject> listener, VideosDetail videosDetail, String videoId) {
		videosDetail.setPart(PARAM_PART);
		videosDetail.setFields(PARAM_FIELDS);
		videosDetail.setMaxResults(BaseResource.MAX_RESULTS);
		videosDetail.setVideoId(videoId);

		videosDetail.list(context, listener);
	}

	/**
	 * Chart lookup: the mostPopular chart for region JP, narrowed to videoCategoryId. It moves to
	 * a later page only when a non-empty nextPageToken is given.
	 */
	public static void request(Context context, HttpRequest.HttpRequestListener<JSONObject> listener, VideosChart videosCahrt, String nextPageToken, String videoCategoryId) {
		videosCahrt.setPart(PARAM_PART);
		videosCahrt.setFields(PARAM_FIELDS);
		videosCahrt.setMaxResults(BaseResource.MAX_RESULTS);
		if (!StringUtil.isEmpty(nextPageToken)) {
			videosCahrt.setNextPageToken(nextPageToken);
		}
		videosCahrt.setChart(PARAM_CHART);
		videosCahrt.setRegionCode(PARAM_REGION_CODE);
		videosCahrt.setVideoCategoryId(videoCategoryId);

		videosCahrt.list(context, listener);
	}

	/**
	 * Returns null when parseCheckError rejects data. For an item with duration PT3M5S and
	 * viewCount 1234567, the VideoItem gets 0 : 03 : 05 and 1,234,567, with grouping that follows
	 * the default locale. A missing field throws JSONException for the whole page.
	 */
	public static List<VideoItem> parse(JSONObject data) throws JSONException {
		List<VideoItem> ret = null;
		if (YouTubeErrorUtil.parseCheckError(data)) {
			JSONArray items = data.getJSONArray(ResponseProperty.ITEMS.get());
			ret = new ArrayList<VideoItem>(items.length());

			String id = null;
			String title = null;
			String channelTitle = null;
			String thumbnailsUrl = null;
			String duration = null;
			String viewCount = null;

			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				id = item.getString(ResponseProperty.ID.get());
				JSONObject snippet = item.getJSONObject(ResponseProperty.SNIPPET.get());
				title = snippet.getString(ResponseProperty.TITLE.get());
				channelTitle = snippet.getString(ResponseProperty.CHANNEL_TITLE.get());
				JSONObject thumbnails = snippet.getJSONObject(ResponseProperty.THUMBNAILS.get());
				JSONObject thumbnailsDefault = thumbnails.getJSONObject(ResponseProperty.DEFAULT.get());
				thumbnailsUrl = thumbnailsDefault.getString(ResponseProperty.URL.get());
				JSONObject contentDetails = item.getJSONObject(ResponseProperty.CONTENT_DETAILS.get());
				duration = contentDetails.getString(ResponseProperty.DURATION.get());
				JSONObject statistics = item.getJSONObject(ResponseProperty.STATISTICS.get());
				viewCount = statistics.getString(ResponseProperty.VIEW_COUNT.get());

				VideoItem videoItem = new VideoItem();
				videoItem.setId(id);
				videoItem.setTitle(title);
				videoItem.setThumbnailsUrl(thumbnailsUrl);
				videoItem.setChannelTitle(channelTitle);
				videoItem.setDuration(DurationDataFormat.formatter(duration));
				videoItem.setViewCount(ViewCountDataFormat.formatter(viewCount));
				ret.add(videoItem);
			}
		}
		return ret;
	}

	/**
	 * True only when some non-empty reason equals videoChartNotFound. False when parseErrorReason
	 * returns null or an empty list, or when no reason matches.
	 */
	public static boolean isVideoChartNotFound(JSONObject data) throws JSONException {
		List<String> reasons = YouTubeErrorUtil.parseErrorReason(data);
		if (reasons != null && !reasons.isEmpty()) {
			for (int i = 0; i < reasons.size(); i++) {
				String reason = reasons.get(i);
				if (!StringUtil.isEmpty(reason) && StringUtil.isEquals(reason, VIDEO_CHART_NOT_FOUND)) {
					return true;
				}
			}
		}
		return false;
	}

}
