/*
 * Returns the full pixel size of the activity's default display. It calls Display.getRealSize
 * through reflection, and if the lookup or the call throws one of the caught exceptions, it falls
 * back to getWidth and getHeight instead.
 */
package com.brisatra.droid.hatkaraoke.util;

import android.app.Activity;
import android.graphics.Point;
import android.view.Display;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DisplayUtil {
	public static Point getRealSize(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		
		Point point;
		try {
			Method getRealSize = Display.class.getMethod("getRealSize", Point.class);
			point = new Point();
			getRealSize.invoke(display, point);
		} catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException exception) {
			point = new Point(display.getWidth(), display.getHeight());
		}
		
		return point;
	}
}
