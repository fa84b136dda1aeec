/*
 * Stand-in for the outside ad-wall SDK (ad service): interstitial ads.
 * There is no server, so there is no ad to show.
 */
package com.dranero.escore.sdk.core;

import android.app.Activity;
import android.view.View;

public class PlaqueHelper {
	
	public static void showPlaque(Activity activity, View view, int flag) {
	}
}
