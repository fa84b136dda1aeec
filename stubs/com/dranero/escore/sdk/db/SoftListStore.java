/*
 * Stand-in for the outside ad-wall SDK (ad service): keeps the soft list the
 * server accepted (package name -> app name) in the SDK's preferences.
 */
package com.dranero.escore.sdk.db;

import android.content.Context;
import android.content.SharedPreferences;

public class SoftListStore {
	
	private final SharedPreferences preferences;
	
	public SoftListStore(Context context) {
		preferences = context.getSharedPreferences("com.dranero.escore.sdk.SoftList", Context.MODE_PRIVATE);
	}
	
	public static void insert(SoftListStore store, String packageName, String name) {
		store.preferences.edit().putString(packageName, name).commit();
	}
}
