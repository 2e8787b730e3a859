/*
 * Reads the error member of a decoded API response: one method tests that it is absent, and the
 * other lists the reason of each error entry.
 */
package com.brisatra.droid.hatkaraoke.wrapper.dataapi.util;

import com.brisatra.droid.hatkaraoke.wrapper.dataapi.ResponseProperty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouTubeErrorUtil {
    /**
     * True only for non-null data without an error member (absent or JSON null); null data gives
     * false.
     */
    public static boolean parseCheckError(JSONObject data) throws JSONException {
        return (data != null) && data.isNull(ResponseProperty.ErrorType.ERROR.get());
    }

    public static List<String> parseErrorReason(JSONObject data) throws JSONException {
        List<String> ret = null;
        // Null data or an error-free response yields null, not an empty list; a missing errors
        // array or reason throws JSONException.
        if ((data != null) && !data.isNull(ResponseProperty.ErrorType.ERROR.get())) {
            JSONObject error = data.getJSONObject(ResponseProperty.ErrorType.ERROR.get());
            JSONArray errors = error.getJSONArray(ResponseProperty.ErrorType.ERRORS.get());
            ret = new ArrayList<>(errors.length());
            for (int i = 0; i < errors.length(); i++) {
                JSONObject err = errors.getJSONObject(i);
                String reason = err.getString(ResponseProperty.ErrorType.REASON.get());
                ret.add(reason);
            }
        }
        return ret;
    }
}
