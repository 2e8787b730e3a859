/*
 * Downloads an Atom feed from a URL on a background thread and hands the parsed PlaylistItem list
 * and a result code to a MyPlaylistsRequestListener on the UI thread. doInBackground calls
 * request(), which opens the connection, runs httpGet and always disconnects. httpGet maps the
 * HTTP status to a ResultCode kept in mResult, and onPostExecute passes that code on.
 * pullHttpURLConnection and httpGet are protected, so a subclass can supply its own connection or
 * request handling.
 */
package com.brisatra.droid.hatkaraoke.wrapper.dataapi;

import android.content.Context;
import android.os.AsyncTask;

import com.brisatra.droid.hatkaraoke.data.PlaylistItem;
import com.brisatra.droid.hatkaraoke.util.HttpRequest;
import com.brisatra.droid.hatkaraoke.xmlparser.AtomParser;
import com.brisatra.droid.hatkaraoke.xmlparser.AtomPullParser;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;

public class PlaylistYouTubeDataRequest extends AsyncTask<Void, Void, List<PlaylistItem>> {

	/**
	 * 20000 ms, that is 20 seconds, used for both the connect and the read timeout.
	 */
	private static final int HTTP_GET_TIMEOUT = 20000;

	protected Context mContext = null;
	protected String mUrl = null;
	/**
	 * Starts as FAILURE, so any path that never sets it, such as a malformed URL, another I/O
	 * error or a parse error, reports FAILURE.
	 */
	protected HttpRequest.ResultCode mResult = HttpRequest.ResultCode.FAILURE;
	private MyPlaylistsRequest.MyPlaylistsRequestListener mListener;

	public PlaylistYouTubeDataRequest(Context context, String url, MyPlaylistsRequest.MyPlaylistsRequestListener listener) {
		mContext = context;
		mUrl = url;
		mListener = listener;
	}

	private List<PlaylistItem> request() throws AtomParser.ParseException {
		HttpURLConnection conn = null;
		try {
			conn = pullHttpURLConnection(new URL(mUrl));
			// The finally block still runs after this return, so the connection is disconnected on
			// success too.
			return httpGet(conn);
		} catch (SocketTimeoutException e) {
			// Raised when the connect or read timeout in httpGet expires.
			mResult = HttpRequest.ResultCode.NETWORK_TIME_OUT;
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		} finally {
			// Also closes the stream when the feed fails to parse.
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Reached only after one of the caught exceptions, so the listener then gets null items.
		return null;
	}

	protected HttpURLConnection pullHttpURLConnection(URL url) throws IOException {
		return (HttpURLConnection)url.openConnection();
	}

	protected List<PlaylistItem> httpGet(HttpURLConnection conn) throws IOException, AtomParser.ParseException {
		conn.setRequestMethod("GET");
		// Asks the server to close the connection after this single response instead of keeping it
		// open.
		conn.setRequestProperty("Connection", "close");
		conn.setReadTimeout(HTTP_GET_TIMEOUT);
		conn.setConnectTimeout(HTTP_GET_TIMEOUT);
		conn.connect();

		List<PlaylistItem> videos = null;
		int code = conn.getResponseCode();
		if (code == HttpURLConnection.HTTP_OK) {
			InputStream in = new BufferedInputStream(conn.getInputStream());
			AtomParser parser = new AtomPullParser(in);
			videos = parser.getVideos();
			in.close();

			// SUCCESS is set only after parsing finishes, so a parse error leaves mResult at
			// FAILURE.
			mResult = HttpRequest.ResultCode.SUCCESS;
		} else if (code == HttpURLConnection.HTTP_BAD_REQUEST) {
			mResult = HttpRequest.ResultCode.NETWORK_BAD_REQUEST_ERROR;
		} else if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
			mResult = HttpRequest.ResultCode.NETWORK_UNAUTHORIZED_ERROR;
		} else {
			mResult = HttpRequest.ResultCode.NETWORK_HTTP_ERROR;
		}
		
		// Null for every status other than 200, with mResult telling which error it was.
		return videos;
	}

	@Override
	protected List<PlaylistItem> doInBackground(Void... params) {
		List<PlaylistItem> results = null;
		try {
			results = request();

		} catch (AtomParser.ParseException e) {
			// A parse error leaves results null, and mResult stays at FAILURE because SUCCESS is
			// set only after parsing.
			e.printStackTrace();
		}

		return results;
	}

	@Override
	protected void onPostExecute(List<PlaylistItem> results) {
		// onPostExecute runs on the UI thread, so the listener can update views directly.
		mListener.onFinish(mResult, results);
	}

}
