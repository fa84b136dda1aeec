/*
 * Stand-in for the outside ad-wall SDK (ad service): screen and network helpers.
 */
package com.dranero.escore.sdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DisplayUtil {
	
	// Screen density, set by the banner code when still 0
	public static float density = 0;
	
	public static int dipToPx(Context context, float dip) {
		return (int)(dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
	
	// The app does not hold ACCESS_NETWORK_STATE: then there is no network to ask about
	public static boolean isNetworkAvailable(Context context) {
		if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)
				!= PackageManager.PERMISSION_GRANTED) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
