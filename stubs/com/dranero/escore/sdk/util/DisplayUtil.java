/*
 * Stand-in for the outside ad-wall SDK (ad service): screen and network helpers.
 */
package com.dranero.escore.sdk.util;

import android.content.Context;

public class DisplayUtil {
	
	// Screen density, set by the banner code when still 0
	public static float density = 0;
	
	public static int dipToPx(Context context, float dip) {
		return (int)(dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
	
	// The stand-in has no server to reach, so it never reports a network
	public static boolean isNetworkAvailable(Context context) {
		return false;
	}
}
