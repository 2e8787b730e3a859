/*
 * Runs a two-step video search: a search-list request yields a next-page token and a video id, and
 * a videos-list request for that id then yields the video items. The object registers itself as
 * the HTTP listener for both requests, and mState records which one is in flight so onFinish knows
 * how to parse the reply. listKeyword or listCategory starts a round, and the caller hears back
 * only through VideosRequestListener, with null items on any failure. mNextPageToken and mItems
 * persist between rounds, so a later list call fetches the next page and appends it to the same
 * list.
 */
package com.brisatra.droid.hatkaraoke.wrapper.dataapi;

import android.content.Context;
import android.util.Log;

import com.brisatra.droid.hatkaraoke.data.VideoItem;
import com.brisatra.droid.hatkaraoke.util.HttpRequest;
import com.brisatra.droid.hatkaraoke.util.StringUtil;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.resource.SearchCategory;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.resource.SearchKeyword;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.resource.VideosDetail;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.util.SearchListMethodUtil;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.util.VideosListMethodUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchVideoRequest implements HttpRequest.HttpRequestListener<JSONObject> {
    private static final String TAG = "VideosRequest";

    /**
     * Cap used by isNextList: once 100 or more items have been gathered, no further page is
     * offered, even if a page token remains.
     */
    private static final int VIDEO_MAX_NUM = 100;
    private static final String ENCODE_TYPE = "UTF-8";

    private static enum State {
        RUN_SEARCH_LIST, RUN_VIDEOS_LIST
    }

    /**
     * Tells the next onFinish which request it is answering; each run method sets it just before
     * sending, so every reply goes to the matching parser.
     */
    private State mState = State.RUN_SEARCH_LIST;

    private VideosRequestListener mListener = null;

    private SearchKeyword mSearchKeyword = new SearchKeyword();
    private SearchCategory mSearchCategory = new SearchCategory();
    private VideosDetail mVideosDetail = new VideosDetail();

    private String mVideoId = null;

    /**
     * Page token from the last search reply, passed to the next search-list request, so it must
     * survive between rounds.
     */
    private String mNextPageToken = null;
    /**
     * Stays null until the first successful videos-list parse, then holds that list and grows with
     * each later page.
     */
    private List<VideoItem> mItems = null;

    private Context mContext = null;

    public SearchVideoRequest(Context context, VideosRequestListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish(HttpRequest.ResultCode result, JSONObject data) {
        // Goes false when the HTTP call succeeded but the reply had no usable data or threw
        // JSONException; that leads to a single FAILURE callback with null items.
        boolean ret = true;

        // Non-success codes from either step reach the caller unchanged.
        if (result != HttpRequest.ResultCode.SUCCESS) {
            mListener.onFinish(result, null);
        } else {
            try {
                switch (mState) {
                    case RUN_SEARCH_LIST:
                        if (parseSearchList(data)) {
                            // A successful search parse does not report to the caller; it chains
                            // the second request, whose reply returns to this method under
                            // RUN_VIDEOS_LIST.
                            runVideosList();
                        } else {
                            ret = false;
                        }
                        break;

                    case RUN_VIDEOS_LIST:
                        if (parseVideosList(data)) {
                            // Hands over the whole accumulated list, not just this page; e.g. a
                            // second page of 20 after a first of 20 reports 40 items.
                            mListener.onFinish(result, mItems);
                        } else {
                            ret = false;
                        }
                        break;

                    default:
                        break;
                }
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage(), e);
                ret = false;
            }

            if (!ret) {
                mListener.onFinish(HttpRequest.ResultCode.FAILURE, null);
            }
        }
    }

    @Override
    public void onCancel() {
    }

    public void listKeyword(String keyword) {
        // Keyword for all video.
        try {
            runSearchKeywordList(encodeKeyword(keyword));
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.getMessage(), e);
            // On an encoding failure no request is sent and the listener gets FAILURE at once.
            mListener.onFinish(HttpRequest.ResultCode.FAILURE, null);
        }
    }

    public void listCategory(String categoryId) {
        // Keyword for Category.
        // The category id is passed through as-is, unlike a keyword, which is URL-encoded.
        runSearchCategoryList(categoryId);
    }

    public boolean isNextList() {
        // True when the last search returned a page token and fewer than 100 items are held; e.g.
        // 40 items plus a token gives true, while 100 items gives false.
        return (!StringUtil.isEmpty(mNextPageToken) &&
                VIDEO_MAX_NUM > mItems.size());
    }

    private void runSearchKeywordList(String keyword) {
        mState = State.RUN_SEARCH_LIST;
        // Passes the stored page token, so repeated calls walk through successive result pages.
        SearchListMethodUtil.request(mContext, this, mSearchKeyword,
                mNextPageToken, keyword);
    }

    private void runSearchCategoryList(String categoryId) {
        mState = State.RUN_SEARCH_LIST;
        SearchListMethodUtil.request(mContext, this, mSearchCategory,
                mNextPageToken, categoryId);
    }

    private boolean parseSearchList(JSONObject data) throws JSONException {
        // Search list
        mNextPageToken = SearchListMethodUtil.parseNextPageToken(data);
        mVideoId = SearchListMethodUtil.parseVideoId(data);

        // An empty or null id means there is nothing to look up, so the videos-list step is
        // skipped.
        return !StringUtil.isEmpty(mVideoId);
    }

    private void runVideosList() {
        mState = State.RUN_VIDEOS_LIST;
        VideosListMethodUtil.request(mContext, this, mVideosDetail, mVideoId);
    }

    private boolean parseVideosList(JSONObject data) throws JSONException {
        // Becomes true only when the reply yields at least one item; an empty or null list leaves
        // mItems untouched and leads to FAILURE.
        boolean ret = false;

        List<VideoItem> items;
        items = VideosListMethodUtil.parse(data);
        if (null != items && !items.isEmpty()) {
            if (null == mItems) {
                // The first page's list object itself becomes the accumulator, and later pages are
                // appended into it.
                mItems = items;
            } else {
                // Merge items
                for (VideoItem item : items) {
                    mItems.add(item);
                }
            }
            ret = true;
        }

        return ret;
    }

    private String encodeKeyword(String keyword) throws UnsupportedEncodingException {
        return URLEncoder.encode(keyword, ENCODE_TYPE);
    }
}
