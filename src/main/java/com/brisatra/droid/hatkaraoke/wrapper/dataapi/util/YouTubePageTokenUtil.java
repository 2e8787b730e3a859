/*
 * Pulls the next-page token from an error-free response, returning null for null data, an error
 * response, or a page without the token.
 */
package com.brisatra.droid.hatkaraoke.wrapper.dataapi.util;

import com.brisatra.droid.hatkaraoke.wrapper.dataapi.ResponseProperty;

import org.json.JSONException;
import org.json.JSONObject;

public class YouTubePageTokenUtil {
    public static String parseNextPageToken(JSONObject data) throws JSONException {
        String ret = null;
        if (YouTubeErrorUtil.parseCheckError(data)) {
            if (!data.isNull(ResponseProperty.NEXT_PAGE_TOKEN.get())) ret = data.getString(ResponseProperty.NEXT_PAGE_TOKEN.get());
        }
        return ret;
    }
}
