/*
 * Base class for background network requests built on AsyncTask. onPreExecute calls the listener's
 * onStart on the UI thread. doInBackground resets the result to FAILURE and checks connectivity.
 * With no usable network it records NETWORK_STATUS_ERROR and returns null without calling request;
 * otherwise the subclass's request runs on the worker thread and may set mResult. onPostExecute
 * then passes mResult and the returned data to onFinish.
 */
package com.brisatra.droid.hatkaraoke.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

public abstract class HttpRequest<T> extends AsyncTask<Void, Void, T> {
    /**
     * Read timeout in milliseconds, 20 × 1000 = 20 seconds, for subclasses to apply.
     */
    protected final static int READ_TIME_OUT = 20 * 1000;
    protected static final String TAG = "HttpRequest";

    protected Context mContext;
    protected String mUrl;
    protected HttpRequestListener<T> mListener;
    /**
     * Outcome reported with the data. A subclass's request sets it, and it stays FAILURE unless
     * the subclass changes it.
     */
    protected ResultCode mResult = ResultCode.FAILURE;

    public static enum ResultCode {
        SUCCESS,
        FAILURE,
        NETWORK_STATUS_ERROR,
        NETWORK_TIME_OUT,
        NETWORK_HTTP_ERROR,
        NETWORK_BAD_REQUEST_ERROR,
        NETWORK_UNAUTHORIZED_ERROR
    }

    public static interface HttpRequestListener<T> {
        void onStart();
        void onFinish(ResultCode result, T data);
        void onCancel();
    }

    public HttpRequest(Context context, String url, HttpRequestListener<T> listener) {
        mContext = context;
        mUrl = url;
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        mListener.onStart();
    }

    @Override
    protected void onPostExecute(T result) {
        mListener.onFinish(mResult, result);
    }

    @Override
    protected void onCancelled() {

    }

    @Override
    protected T doInBackground(Void... params) {
        // The default value.
        mResult = ResultCode.FAILURE;

        // Check the network.
        if (!isDataAvailable()) {
            mResult = ResultCode.NETWORK_STATUS_ERROR;
            return null;
        }

        // Request.
        return request();
    }

    protected boolean isDataAvailable() {
        boolean ret = false;

        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            // Returns true only when an active network exists that is both available and
            // connected. With no active network the result stays false.
            if ((cm.getActiveNetworkInfo().isAvailable()) && (cm.getActiveNetworkInfo().isConnected())) {
                ret = true;
            } else {
                ret = false;
            }
        }

        return ret;
    }

    public void cancel() {
        // Passing false lets a running doInBackground finish. AsyncTask then calls onCancelled
        // instead of onPostExecute, so onFinish is not delivered after onCancel.
        cancel(false);
        mListener.onCancel();
    }

    protected abstract T request();
}
