/*
 * Stand-in for the outside ad-wall SDK (ad service): the device facts sent to
 * the ad server (which the stand-in never reaches). It collects no device ids.
 */
package com.dranero.escore.sdk.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

public class DeviceInfo {
	
	public static String getDeviceParams(Context context) {
		return "model=" + Uri.encode(Build.MODEL) + "&os=" + Uri.encode(Build.VERSION.RELEASE);
	}
	
	public static String getMacAddress(Context context) {
		return "";
	}
}
