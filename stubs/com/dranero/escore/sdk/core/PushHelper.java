/*
 * Stand-in for the outside ad-wall SDK (ad service): push notifications of
 * offers. There is no server, so there is nothing to push.
 */
package com.dranero.escore.sdk.core;

import android.content.Context;

import com.dranero.escore.sdk.SdkConfig;

public class PushHelper {
	
	public static void showPush(Context context, boolean force) {
	}
	
	static void applyConfig(Context context, int pushStatus, int intervalMinutes) {
		SdkConfig.pushIntervalMinutes = intervalMinutes;
	}
}
