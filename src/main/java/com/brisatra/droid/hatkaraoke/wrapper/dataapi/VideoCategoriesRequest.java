/*
 * Fetches the list of video categories in one request and passes the parsed items to a
 * VideoCategoriesRequestListener. The object is its own HTTP listener: list sends the request, and
 * onFinish turns the reply into one callback, passing failure codes through and reporting FAILURE
 * when parsing throws or yields no items.
 */
package com.brisatra.droid.hatkaraoke.wrapper.dataapi;

import android.content.Context;
import android.util.Log;

import com.brisatra.droid.hatkaraoke.data.CategoryItem;
import com.brisatra.droid.hatkaraoke.util.HttpRequest;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.resource.VideoCategories;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.util.VideoCategoriesListMethodUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request class for {@link VideoCategories} method.
 */
public class VideoCategoriesRequest implements HttpRequest.HttpRequestListener<JSONObject> {
    private static final String TAG = "VideoCategoriesRequest";

    public interface VideoCategoriesRequestListener {
        public void onFinish(HttpRequest.ResultCode result, List<CategoryItem> items);
    }

    private VideoCategoriesRequestListener mListener = null;

    private VideoCategories mVideoCategories = new VideoCategories();

    /**
     * Replaced by each reply's parse result; results are not merged.
     */
    private List<CategoryItem> mItems = null;

    private Context mContext = null;

    public VideoCategoriesRequest(Context context, VideoCategoriesRequestListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish(HttpRequest.ResultCode result, JSONObject data) {
        if (result != HttpRequest.ResultCode.SUCCESS) {
            mListener.onFinish(result, null);
        } else {
            try {
                mItems = VideoCategoriesListMethodUtil.parse(data);
                // An empty parse counts as FAILURE but still passes the empty list, while a null
                // parse passes null.
                if (mItems == null || mItems.isEmpty()){
                    mListener.onFinish(HttpRequest.ResultCode.FAILURE, mItems);
                }else{
                    mListener.onFinish(result, mItems);
                }
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage(), e);
                mListener.onFinish(HttpRequest.ResultCode.FAILURE, null);
            }
        }
    }

    @Override
    public void onCancel() {
    }


    public void list() {
        // The result reaches the listener through onFinish.
        VideoCategoriesListMethodUtil.request(mContext, this, mVideoCategories);
    }
}
