/*
 * All three arguments are ignored.
 */
package com.startapp.android.publish;

import android.app.Activity;

/**
 * Stand-in for the StartApp ads SDK: its start call from MainActivity.onCreate. It does nothing.
 */
public class StartAppSDK {
	public static void init(Activity activity, String developerId, String appId) {
	}
}
