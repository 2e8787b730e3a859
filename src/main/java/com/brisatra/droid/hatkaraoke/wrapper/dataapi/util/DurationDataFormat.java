/*
 * Turns a duration string such as PT1H2M3S into H : MM : SS text. formatter strips the leading PT.
 * Then, for H, M and S in that order, it splits the remainder on the tag, parses the number before
 * it and keeps the text after it for the next tag. An empty or unparsable piece, or an all-zero
 * result, gives RESULT_ERROR.
 */
package com.brisatra.droid.hatkaraoke.wrapper.dataapi.util;

import android.util.Log;

import com.brisatra.droid.hatkaraoke.util.StringUtil;

/**
 * 再生時間のデータ整形用クラス.
 *
 */
public class DurationDataFormat {

	private static final String TAG = "DurationDataFormat";
	private static final String TAG_PT = "PT";
	private static final String TAG_H = "H";
	private static final String TAG_M = "M";
	private static final String TAG_S = "S";
	private static final String RESULT_FORMAT = "%d : %02d : %02d";
	protected static final String RESULT_ERROR = "- : -- : --";

	/**
	 * Example PT4M13S: removePT gives 4M13S and there is no H. Splitting on M gives 4 and 13S.
	 * Splitting 13S on S gives only 13, because split drops trailing empty strings. The result is
	 * 0 : 04 : 13.
	 */
	public static String formatter(String duration) {
		String[] tags = { TAG_H, TAG_M, TAG_S };
		int[] time = new int[tags.length];

		// Remove top character (PT)
		String work = removePT(duration);

		if (StringUtil.isEmpty(work)) {
			return RESULT_ERROR;
		}

		for (int i = 0; i < tags.length; i++) {
			if (StringUtil.find(work, tags[i])) {
				String[] tmp = splitTag(work, tags[i]);
				if (tmp != null) {
					if (StringUtil.isEmpty(tmp[0])) {
						return RESULT_ERROR;
					}
					// parse int type
					try {
						time[i] = StringUtil.toInt(tmp[0]);
					} catch (NumberFormatException e) {
						Log.e(TAG, e.getMessage(), e);
						return RESULT_ERROR;
					}
					// strip parsed value from target value
					if (tmp.length > 1) {
						work = tmp[1];
					}
				}
			}
		}

		// A zero duration such as PT0S is shown as RESULT_ERROR, the same as unparsable input.
		if (time[0] == 0 && time[1] == 0 && time[2] == 0 ) {
			return RESULT_ERROR;
		} else {
			return String.format(RESULT_FORMAT, time[0], time[1], time[2]);
		}
	}

	/**
	 * Returns the text after PT, or null when PT is absent or nothing follows it, which makes
	 * formatter return RESULT_ERROR.
	 */
	private static String removePT(String string) {
		String[] tmp = splitTag(string, TAG_PT);
		if (tmp != null && tmp.length > 1) {
			return tmp[1];
		}
		return null;
	}

	private static String[] splitTag(String string, String tag) {
		if (StringUtil.find(string, tag)) {
			return string.split(tag);
		}
		return null;
	}

}
