/*
 * Performs one GET or POST call whose reply body is JSON, as the request step of the generic
 * HttpRequest base. request opens the connection, dispatches on the method string and disconnects
 * in every case, while httpGet and httpPost set mResult from the HTTP status and return the parsed
 * body or null. POST sends mBody with the token from setAuthToken as a Bearer header, so both
 * setters must be called before a POST runs. Exceptions are logged and yield null; only a socket
 * timeout sets a result code of its own.
 */
package com.brisatra.droid.hatkaraoke.wrapper.dataapi;

import android.content.Context;
import android.util.Log;

import com.brisatra.droid.hatkaraoke.util.HttpRequest;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request class for all YouTube-Data methods
 */
public class YouTubeDataRequest extends HttpRequest<JSONObject> {

    private String mMethod = null;
    private String mAuthToken = null;
    private String mBody = null;

    public YouTubeDataRequest(Context context, String method, String url,
            HttpRequest.HttpRequestListener<JSONObject> listener) {
        super(context, url, listener);
        mMethod = method;
    }

    @Override
    protected JSONObject request() {
        JSONObject ret = null;
        HttpURLConnection conn = null;
        try {
            conn = pullHttpURLConnection(new URL(mUrl));

            // Exact, case-sensitive match: a method such as "get" sends nothing, and request
            // returns null with mResult unchanged.
            if (mMethod.equals("GET")) {
                ret = httpGet(conn);
            } else if (mMethod.equals("POST")) {
                ret = httpPost(conn);
            }
        } catch (SocketTimeoutException e) {
            Log.e(TAG, e.getMessage(), e);
            // Other exceptions leave mResult as it was, because each branch in httpGet and
            // httpPost sets it only after parsing.
            mResult = ResultCode.NETWORK_TIME_OUT;
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            // Also closes a stream that a failed parse left open.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return ret;
    }

    protected HttpURLConnection pullHttpURLConnection(URL url) throws IOException {
        return (HttpURLConnection)url.openConnection();
    }

    protected String convertToString(InputStream is) throws IOException {
        // Decodes as UTF-8 and joins the lines without separators, so line breaks in the body are
        // dropped; JSON parsing does not need them.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuilder builder = new StringBuilder();

        String str;
        while ((str = bufferedReader.readLine()) != null) {
            builder.append(str);
        }

        return builder.toString();
    }

    /**
     * Send an HTTP GET request to the specified URL
     *
     * @return Parsed response body, or null.
     */
    protected JSONObject httpGet(HttpURLConnection conn)
                    throws IOException, JSONException {
        JSONObject ret = null;

        conn.setRequestMethod("GET");
        conn.setRequestProperty("Connection", "close"); // http keep alive
                                                        // disable.
        // 20 s each for connect and read. A timeout surfaces as SocketTimeoutException, which
        // request() maps to NETWORK_TIME_OUT.
        conn.setReadTimeout(READ_TIME_OUT);
        conn.setConnectTimeout(20000);
        conn.connect();

        int response = conn.getResponseCode();
        // Only 200 counts as success; other 2xx codes, such as 201, fall into the generic error
        // branch.
        if (response == HttpURLConnection.HTTP_OK) {
            InputStream inputStream = new BufferedInputStream(conn.getInputStream());
            ret = new JSONObject(convertToString(inputStream));
            inputStream.close();
            // Set after parsing, so a body that is not JSON throws first and SUCCESS is never
            // recorded.
            mResult = ResultCode.SUCCESS;
        } else if (response == HttpURLConnection.HTTP_BAD_REQUEST) {
            // Bad request: read the error body.
            InputStream inputstream = new BufferedInputStream(conn.getErrorStream());
            // The parsed error body is returned, so a caller can receive non-null data together
            // with NETWORK_BAD_REQUEST_ERROR.
            ret = new JSONObject(convertToString(inputstream));
            inputstream.close();
            mResult = ResultCode.NETWORK_BAD_REQUEST_ERROR;
        } else if (response == HttpURLConnection.HTTP_UNAUTHORIZED) {
            // Authorization Error
            mResult = ResultCode.NETWORK_UNAUTHORIZED_ERROR;
        } else {
            // Other Error
            mResult = ResultCode.NETWORK_HTTP_ERROR;
        }

        return ret;
    }

    /**
     * Send an HTTP POST request to the specified URL
     *
     * @return Parsed response body, or null.
     */
    protected JSONObject httpPost(HttpURLConnection conn)
                throws IOException, JSONException {
        JSONObject ret = null;

        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("Authorization", "Bearer " + mAuthToken);

        // Must be set before getOutputStream so that a request body can be written.
        conn.setDoOutput(true);
        conn.connect();

        OutputStream os = new BufferedOutputStream(conn.getOutputStream());
        // getBytes with no charset uses the platform default, which is UTF-8 on Android.
        os.write(mBody.getBytes());
        os.flush();
        // Closing the stream ends the body; getResponseCode then waits for the server's reply.
        os.close();

        int response = conn.getResponseCode();
        if (response == HttpURLConnection.HTTP_OK) {
            InputStream inputStream = new BufferedInputStream(conn.getInputStream());
            ret = new JSONObject(convertToString(inputStream));
            inputStream.close();
            // As with GET, SUCCESS is recorded only after the body parses.
            mResult = ResultCode.SUCCESS;
        } else if (response == HttpURLConnection.HTTP_UNAUTHORIZED) {
            // Authorization Error
            mResult = ResultCode.NETWORK_UNAUTHORIZED_ERROR;
        } else {
            // Other Error
            InputStream inputstream = new BufferedInputStream(conn.getErrorStream());
            // Other statuses parse the error body. If it is not JSON, the JSONException reaches
            // request(), which disconnects, and null is returned.
            ret = new JSONObject(convertToString(inputstream));
            inputstream.close();
            mResult = ResultCode.NETWORK_HTTP_ERROR;
        }

        return ret;
    }

    public void setAuthToken(String data) {
        // Sent only by httpPost, as the Bearer value; GET requests send no Authorization header.
        mAuthToken = data;
    }

    public void setBody(String data) {
        // Written as the POST body, so it must be set before a POST runs; GET ignores it.
        mBody = data;
    }
}
