/*
 * Stand-in for the outside ad-wall SDK (ad service): the SDK's session.
 * initialize keeps the app's notifier and asks ServerApi to initialise; with
 * no server (the stand-in HttpClient answers nothing) that fails and the SDK
 * stays uninitialised.
 */
package com.dranero.escore.sdk.core;

import android.app.NotificationManager;
import android.content.Context;

import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.widget.UpdateScordNotifier;

import java.util.Hashtable;

public class AppSession {
	
	static NotificationManager notificationManager = null;
	
	// Running download tasks by offer id
	static final Hashtable<String, DownloadTask> downloadTasks = new Hashtable<String, DownloadTask>();
	
	public static void initialize(Context context, UpdateScordNotifier notifier) {
		SdkConfig.notifier = notifier;
		notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		ServerApi.initFromServer(context);
	}
	
	// No server to tell: nothing is recorded
	public static void recordClose(Context context) {
	}
}
