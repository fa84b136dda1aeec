/*
 * Stand-in for the outside ad-wall SDK (ad service): reports to the server.
 * There is no server, so nothing is sent.
 */
package com.dranero.escore.sdk.core;

import android.content.Context;

public class CoopHelper {
	
	public static void sendCoop(Context context) {
	}
	
	static void reportTask(Context context, int action, int adId, int taskType) {
	}
}
