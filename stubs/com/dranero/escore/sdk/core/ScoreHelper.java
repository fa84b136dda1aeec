/*
 * Stand-in for the outside ad-wall SDK (ad service): coin (score) requests.
 * Without the server there is no balance to fetch and no points can be
 * consumed: getScore reports nothing (the app keeps its stored balance),
 * consumeScore reports the failure to the notifier.
 */
package com.dranero.escore.sdk.core;

import android.content.Context;

import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.widget.AdItem;

public class ScoreHelper {
	
	public static void getScore(Context context) {
	}
	
	public static void consumeScore(Context context, int score) {
		SdkConfig.notifier.updateScoreFailed(2, "无法连接服务器");
	}
	
	// Awards for an installed offer come from the server: nothing to do
	static void onInstalled(Context context, AdItem item) {
	}
}
