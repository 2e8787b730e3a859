/*
 * Loads one thumbnail bitmap on a background thread and shows it in an ImageView, hiding the view
 * and showing an optional progress bar meanwhile. The view's tag, captured at construction, is the
 * cache key and also a check on completion: a result is drawn only if the view still carries that
 * same tag, so a recycled view does not get a stale image. A bitmap comes from the shared cache
 * when present; otherwise it is fetched from the URL and then cached under the tag.
 */
package com.brisatra.droid.hatkaraoke.wrapper.dataapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.brisatra.droid.hatkaraoke.data.ThumbnailItem;
import com.brisatra.droid.hatkaraoke.util.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Request class for Thumbnail
 */
public class ThumbnailRequest extends AsyncTask<Void, Void, ThumbnailItem> {
    private static String TAG = "Thumbnail request";

    private Context mContext;
    private ThumbnailDataCache mThumbnailDataCache;
    private ProgressBar mProgressBar = null;
    private ImageView mImageView = null;

    private int mErrorResId;
    private HttpRequest.ResultCode mResult;
    /**
     * Null when the view had no tag; request then returns null and onPostExecute changes nothing.
     */
    private String mTag = null;

    private String mUrl;

    public ThumbnailRequest(Context context, ThumbnailDataCache thumbnailDataCache,
            ProgressBar progressBar, ImageView imageView, int errRsId, String url) {
        mUrl = url;
        mContext = context;
        mThumbnailDataCache = thumbnailDataCache;
        mProgressBar = progressBar;
        mImageView = imageView;
        if (null != mImageView.getTag()) {
            mTag = mImageView.getTag().toString();
        }
        mErrorResId = errRsId;
    }

    @Override
    protected void onPreExecute() {
        if (null != mProgressBar) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        mImageView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onPostExecute(ThumbnailItem item) {
        // Skips the update when the view's tag has changed since construction, leaving the view
        // for whichever request now matches it.
        if (null != mImageView.getTag()
                && null != item
                && item.getTag().equals(mImageView.getTag().toString())) {
            // Only request sets mResult to SUCCESS; any other value, including an unset one after
            // a failed download, shows the error drawable.
            if (mResult == HttpRequest.ResultCode.SUCCESS) {
                mImageView.setImageBitmap(item.getData());
            } else {
                mImageView.setImageResource(mErrorResId);
            }

            if (null != mProgressBar) {
                mProgressBar.setVisibility(View.INVISIBLE);
            }
            mImageView.setVisibility(View.VISIBLE);
        }
    }

    protected ThumbnailItem request() {

        ThumbnailItem ret = null;

        // Locks on the given Context, so requests sharing one Context download one at a time, and
        // a later request for the same tag finds the bitmap an earlier one cached.
        synchronized (mContext) {

            if (null != mTag) {
                ret = new ThumbnailItem();
                ret.setData(null);
                ret.setTag(mTag);

                try {
                    Bitmap bitmap = mThumbnailDataCache.get(mTag);
                    if (null == bitmap) {
                        URL url = new URL(mUrl);
                        InputStream stream = url.openStream();
                        bitmap = BitmapFactory.decodeStream(stream);
                        stream.close();
                        // Caches whatever decodeStream returned, which is null when the data
                        // cannot be decoded.
                        mThumbnailDataCache.set(mTag, bitmap);
                    }

                    ret.setData(bitmap);

                    mResult = HttpRequest.ResultCode.SUCCESS;
                } catch (MalformedURLException e) {
                    Log.e(TAG, e.getMessage(), e);
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
        return ret;
    }

    public void cancel() {
        // Passes false, so a download already running is not interrupted; AsyncTask then calls
        // onCancelled instead of onPostExecute.
        cancel(false);
    }

    @Override
    protected ThumbnailItem doInBackground(Void... params) {
        return request();
    }
}
