/*
 * Lists the channels resource. list builds the URL from the inherited common and auth fragments,
 * then starts a GET YouTubeDataRequest that reports its JSON result to the caller's listener.
 */
package com.brisatra.droid.hatkaraoke.wrapper.dataapi.resource;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.brisatra.droid.hatkaraoke.util.HttpRequest;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.YouTubeDataRequest;

import org.json.JSONObject;

public class Channels extends BaseResourceUsingAuth {
	private static final String RESOURCE = "channels";

	
	
	
	
	@Override
	public void list(Context context, HttpRequest.HttpRequestListener<JSONObject> listener) {
		String url = getBaseListUrl(RESOURCE);
		
		YouTubeDataRequest task = new YouTubeDataRequest(context, 
				"GET", 
				url, 
				listener);

		// From Honeycomb on, THREAD_POOL_EXECUTOR runs the task in parallel instead of on the
		// serial queue that execute() uses.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}	
	}
	
}
