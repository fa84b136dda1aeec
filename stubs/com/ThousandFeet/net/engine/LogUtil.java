/*
 * Stand-in for the outside download engine of the ad-wall SDK (ad service):
 * debug logging.
 */
package com.ThousandFeet.net.engine;

import android.util.Log;

public class LogUtil {
	
	public static void debug(String tag, String message) {
		Log.d(tag, message);
	}
}
