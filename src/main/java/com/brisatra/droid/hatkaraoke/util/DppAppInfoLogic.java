/*
 * Groups two app-wide helpers. One reads the installed package's versionName, logging and
 * returning null when the package lookup fails. The other is a process-wide static flag for
 * whether the app was started from the launcher, which stays false until set.
 */
package com.brisatra.droid.hatkaraoke.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class DppAppInfoLogic {
	private static boolean mIsFromLauncher = false;
	
	public static String getVersionName(Context ctx) {
		String retValue = null;
		
		try {
			PackageInfo packageInfo =
					ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			retValue = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("LetsDoga4DrivePass", e.toString());
		}
		
		return retValue;
	}
	
	public static void setStartFromLauncher(boolean isFromLauncher) {
		mIsFromLauncher = isFromLauncher;
	}
	
	public static boolean isStartFromLauncher() {
		return mIsFromLauncher;
	}
}
