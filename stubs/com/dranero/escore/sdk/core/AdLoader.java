/*
 * Stand-in for the outside ad-wall SDK (ad service): loads ads from the
 * server. There is no server, so it loads none (null).
 */
package com.dranero.escore.sdk.core;

import android.content.Context;

import java.util.List;

class AdLoader {
	
	static List loadAds(Context context, int page, int count, int platform) {
		return null;
	}
}
