/*
 * Callback through which a video search reports its outcome: the accumulated items on success,
 * null on failure.
 */
package com.brisatra.droid.hatkaraoke.wrapper.dataapi;

import com.brisatra.droid.hatkaraoke.data.VideoItem;
import com.brisatra.droid.hatkaraoke.util.HttpRequest;

import java.util.List;

public interface VideosRequestListener {
    public void onFinish(HttpRequest.ResultCode result, List<VideoItem> items);
}
