/*
 * Each community-server call becomes a ServerRequest AsyncTask: a start method passes an action
 * tag, a path under SERVER_URL, an optional file field and alternating name/value pairs.
 * doInBackground builds the whole body, POSTs it with a fixed length and timeouts, and returns the
 * reply or "ERROR". onPostExecute then stores update_info replies in MyPreferences and passes
 * every result to the listener. The shared state is listener, read when each reply arrives, and
 * userRecordVideo, read when uploadToserver is called.
 */
package com.brisatra.droid.hatkaraoke.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.brisatra.droid.hatkaraoke.UserRecordVideo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Client of the karaoke community server. Each request is a POST to SERVER_URL + its path, with
 * form fields (multipart/form-data for the two requests that send a file). A field whose value is
 * null is left out. Each request carries its own action tag, so one object may have several
 * requests in flight; the answer goes to the listener set at that time, on the UI thread.
 */
public class KaraokeServerManager {

	public interface ServerRequestListener {
		/**
		 * result is the reply body, read one byte per char (ISO-8859-1), or "ERROR" when the
		 * request failed or the server did not answer 200. Never null.
		 */
		void onFinish(String action, String result);
	}

	private static final String TAG = "KaraokeServerManager";
	private static final String SERVER_URL = "http://karaoke-server.example/api/";
	private static final String RESULT_ERROR = "ERROR";
	private static final int TIME_OUT = 20 * 1000;
	/**
	 * Used both in the Content-Type header and between the body parts, so the two always agree.
	 */
	private static final String BOUNDARY = "----KaraokeServerManagerBoundary";
	/**
	 * Serves both as the action tag and as the marker onPostExecute checks to decide whether to
	 * store the reply.
	 */
	private static final String TASK_UPDATE_INFO = "TASK_UPDATE_INFO";

	/**
	 * May stay null; the result is then dropped.
	 */
	public ServerRequestListener listener = null;
	/**
	 * The recording uploadToserver sends its video id and times from.
	 */
	public UserRecordVideo userRecordVideo = null;
	/**
	 * Used only to open MyPreferences when an update_info reply arrives.
	 */
	private Context mContext;

	public KaraokeServerManager(Context context) {
		mContext = context;
	}

	/**
	 * The reply is stored with MyPreferences.setUpdateInfo, where SearchCatFragment reads it. An
	 * "ERROR" keeps the last stored reply.
	 */
	public void startGetUpdateInfo() {
		// Like every start method it returns at once; the reply comes later through onFinish with
		// this action tag.
		new ServerRequest(TASK_UPDATE_INFO, "update_info", null, null).execute();
	}

	/**
	 * type 1 is the categories, 2 the artists.
	 */
	public void startGetCategory(long type) {
		new ServerRequest("TASK_GET_CATEGORY", "categories", null, null,
				"type", String.valueOf(type)).execute();
	}

	/**
	 * All three numbers go as decimal text, e.g. count=50&offset=0&cat_id=7.
	 */
	public void startGetPost(long count, int offset, long catId) {
		new ServerRequest("TASK_GET_POST", "posts", null, null,
				"count", String.valueOf(count),
				"offset", String.valueOf(offset),
				"cat_id", String.valueOf(catId)).execute();
	}

	/**
	 * userId or catId may be null; that field is then left out of the form body.
	 */
	public void startGetUserPost(int count, int offset, String userId, String catId) {
		new ServerRequest("TASK_USER_POST", "user_posts", null, null,
				"count", String.valueOf(count),
				"offset", String.valueOf(offset),
				"user_id", userId,
				"cat_id", catId).execute();
	}

	public void startGetLikePost(long dayAgo, int count) {
		new ServerRequest("TASK_TOP_POST", "top_posts", null, null,
				"day_ago", String.valueOf(dayAgo),
				"count", String.valueOf(count)).execute();
	}

	public void startGetUserInfo(String userId) {
		new ServerRequest("TASK_USER_INFO", "user_info", null, null,
				"user_id", userId).execute();
	}

	public void startChangePass(String userId, String oldPass, String newPass) {
		new ServerRequest("TASK_CHANGE_PASS", "change_pass", null, null,
				"user_id", userId,
				"old_pass", oldPass,
				"new_pass", newPass).execute();
	}

	/**
	 * register true makes fanId a fan of userId, false ends it.
	 */
	public void startFanRegister(String fanId, String userId, boolean register) {
		new ServerRequest("TASK_FAN", "fan", null, null,
				"fan_id", fanId,
				"user_id", userId,
				"register", String.valueOf(register)).execute();
	}

	/**
	 * avatarPath is a local image file, or null to keep the current avatar.
	 */
	public void startUpdateProfile(String userId, String fullName, String url, String description,
			String avatarPath, String password, String email) {
		// With "avatar" as the file field, the body is multipart even when avatarPath is null, and
		// then only the text fields are sent. Null profile values are left out rather than sent
		// empty.
		new ServerRequest("TASK_UPDATE_PROFILE", "update_profile", "avatar", avatarPath,
				"user_id", userId,
				"full_name", fullName,
				"user_url", url,
				"description", description,
				"password", password,
				"user_email", email).execute();
	}

	public void startLogin(String username, String password) {
		new ServerRequest("TASKLOGIN", "login", null, null,
				"username", username,
				"password", password).execute();
	}

	public void startRegister(String username, String password, String email) {
		new ServerRequest("TASKREGISTER", "register", null, null,
				"username", username,
				"password", password,
				"email", email).execute();
	}

	public void startLikeAPost(String postId, String userId) {
		new ServerRequest("TASK_LIKE_POST", "like", null, null,
				"post_id", postId,
				"user_id", userId).execute();
	}

	public void startAddComment(String userId, String postId, String content) {
		new ServerRequest("TASK_ADD_COMMENT", "add_comment", null, null,
				"user_id", userId,
				"post_id", postId,
				"content", content).execute();
	}

	/**
	 * Fetches the comments of a post.
	 */
	public void startPostComment(String postId) {
		new ServerRequest("TASK_GET_COMMENT", "comments", null, null,
				"post_id", postId).execute();
	}

	/**
	 * Uploads the recording at filePath with the video id and times of userRecordVideo, which
	 * must be set first. category is the position in the upload category list.
	 */
	public void uploadToserver(String title, String content, String userId, String filePath, long category) {
		// The times go as the decimal text of userRecordVideo's longs. With userRecordVideo unset,
		// this throws NullPointerException on the calling thread before any request starts.
		new ServerRequest("TASKPOST", "upload", "file", filePath,
				"title", title,
				"content", content,
				"user_id", userId,
				"category", String.valueOf(category),
				"yId", userRecordVideo.getmId(),
				"startTime", String.valueOf(userRecordVideo.getStartTime()),
				"endTime", String.valueOf(userRecordVideo.getEndTime())).execute();
	}

	/**
	 * Copies everything using a 4 KB buffer and closes the input but not the output, so the caller
	 * can keep using out.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int length;
		while ((length = in.read(buffer)) != -1) {
			out.write(buffer, 0, length);
		}
		in.close();
	}

	/**
	 * One request. With a file field the body is multipart/form-data, and the file part is left
	 * out when the path is null; otherwise it is application/x-www-form-urlencoded (UTF-8).
	 */
	private class ServerRequest extends AsyncTask<Void, Void, String> {

		private String mAction;
		private String mPath;
		/**
		 * Null selects a urlencoded body; non-null selects multipart even when there is no file.
		 */
		private String mFileField;
		private String mFilePath;
		/**
		 * Names and values, alternating.
		 */
		private String[] mFields;

		/**
		 * fields must hold names and values in pairs; both body builders skip an unpaired trailing
		 * name.
		 */
		ServerRequest(String action, String path, String fileField, String filePath, String... fields) {
			mAction = action;
			mPath = path;
			mFileField = fileField;
			mFilePath = filePath;
			mFields = fields;
		}

		@Override
		protected String doInBackground(Void... params) {
			HttpURLConnection conn = null;
			try {
				byte[] body;
				String contentType;
				// The body is built in full before connecting, so its exact length is known for
				// setFixedLengthStreamingMode, and a file that cannot be read already ends in
				// "ERROR".
				if (mFileField == null) {
					body = formBody();
					contentType = "application/x-www-form-urlencoded; charset=UTF-8";
				} else {
					body = multipartBody();
					contentType = "multipart/form-data; boundary=" + BOUNDARY;
				}
				conn = (HttpURLConnection) new URL(SERVER_URL + mPath).openConnection();
				conn.setConnectTimeout(TIME_OUT);
				conn.setReadTimeout(TIME_OUT);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", contentType);
				conn.setDoOutput(true);
				// Fixed-length streaming sets Content-Length and sends the body without
				// HttpURLConnection buffering it again.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream os = conn.getOutputStream();
				os.write(body);
				os.close();

				// Any status other than 200, including other 2xx codes, counts as a failure.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return RESULT_ERROR;
				}
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				copy(conn.getInputStream(), reply);
				// One byte per char: the callers turn the text back into bytes and decode UTF-8.
				return new String(reply.toByteArray(), "ISO-8859-1");
			} catch (IOException e) {
				// Connection, timeout and file-read errors all end here; the listener sees only
				// "ERROR".
				Log.e(TAG, "request " + mPath + " failed", e);
				return RESULT_ERROR;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Stored before the listener runs, so a listener that reads MyPreferences already sees
			// the new reply.
			if (TASK_UPDATE_INFO.equals(mAction) && !RESULT_ERROR.equals(result)) {
				MyPreferences pref = new MyPreferences(mContext);
				pref.edit();
				pref.setUpdateInfo(result);
				pref.commit();
			}
			if (listener != null) {
				listener.onFinish(mAction, result);
			}
		}

		private byte[] formBody() throws IOException {
			StringBuilder body = new StringBuilder();
			// i + 1 < length stops before an unpaired trailing name; e.g. fields a,1,b,null give
			// the body a=1.
			for (int i = 0; i + 1 < mFields.length; i += 2) {
				if (mFields[i + 1] != null) {
					// The & goes only between kept pairs, so skipped nulls leave no leading or
					// doubled separator.
					if (body.length() > 0) {
						body.append('&');
					}
					// Only values are URL-encoded as UTF-8; names are appended as they are.
					body.append(mFields[i]).append('=').append(URLEncoder.encode(mFields[i + 1], "UTF-8"));
				}
			}
			return body.toString().getBytes("UTF-8");
		}

		private byte[] multipartBody() throws IOException {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// Each kept pair becomes one part opened by --BOUNDARY, with its value written
			// unencoded as UTF-8.
			for (int i = 0; i + 1 < mFields.length; i += 2) {
				if (mFields[i + 1] != null) {
					body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + mFields[i]
							+ "\"\r\n\r\n" + mFields[i + 1] + "\r\n").getBytes("UTF-8"));
				}
			}
			// Text parts come first and the file part last; the closing --BOUNDARY-- delimiter
			// follows even when there are no parts at all.
			if (mFilePath != null) {
				File file = new File(mFilePath);
				body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + mFileField
						+ "\"; filename=\"" + file.getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				// The whole file is read into memory here, since the body must be complete before
				// its length can be set.
				copy(new FileInputStream(file), body);
				body.write("\r\n".getBytes("UTF-8"));
			}
			body.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			return body.toByteArray();
		}
	}
}
