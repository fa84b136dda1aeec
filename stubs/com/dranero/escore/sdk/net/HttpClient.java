/*
 * Stand-in for the outside ad-wall SDK (ad service): its HTTP client.
 * The ad server is not rebuilt, so it makes no network call: every request
 * fails as "no server" and returns null.
 */
package com.dranero.escore.sdk.net;

import android.content.Context;

public class HttpClient {
	
	public static byte[] doGet(Context context, String url, String params) {
		return null;
	}
	
	public static byte[] doPost(Context context, String url, String params) {
		return null;
	}
}
