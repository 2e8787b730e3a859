/*
 * Formats a view count string with thousands grouping and caps results that would be too long to
 * display.
 */
package com.brisatra.droid.hatkaraoke.wrapper.dataapi.util;

import android.util.Log;

import com.brisatra.droid.hatkaraoke.util.StringUtil;

/**
 * 再生回数のデータ整形用クラス.
 *
 */
public class ViewCountDataFormat {

	private static final String TAG = "ViewCountDataFormat";
	private static final String RESULT_FORMAT = "%,d";
	protected static final String RESULT_ERROR = "-";
	protected static final String VIEW_COUNT_MAX_VALUE = "9,999,999,999";

	/**
	 * For 1234567, %,d gives 1,234,567 in a locale that groups with commas. A result longer than
	 * the 13 characters of VIEW_COUNT_MAX_VALUE, such as 10,000,000,000, is replaced by that cap.
	 * Empty or non-numeric input gives RESULT_ERROR.
	 */
	public static String formatter(String viewCount) {
		if (StringUtil.isEmpty(viewCount)) {
			return RESULT_ERROR;
		}
		// parse long type
		try {
			long val = StringUtil.toLong(viewCount);
			String result = String.format(RESULT_FORMAT, val);
			if (result.length() > VIEW_COUNT_MAX_VALUE.length()) {
				return VIEW_COUNT_MAX_VALUE;
			} else {
				return result;
			}
		} catch (NumberFormatException e) {
			Log.e(TAG, e.getMessage(), e);
			return RESULT_ERROR;
		}

	}

}
