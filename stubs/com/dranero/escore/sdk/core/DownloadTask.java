/*
 * Stand-in for the outside ad-wall SDK (ad service): downloads an offer's
 * app. Its files are on the server, which the stand-in never reaches: the
 * download fails at once and the offer goes back to not downloaded.
 */
package com.dranero.escore.sdk.core;

import android.content.Context;

import com.dranero.escore.sdk.widget.AdItem;

class DownloadTask extends Thread {
	
	final Context context;
	final AdItem adItem;
	volatile boolean running = true;
	
	DownloadTask(Context context, AdItem adItem) {
		this.context = context;
		this.adItem = adItem;
	}
	
	@Override
	public void run() {
		AppSession.downloadTasks.remove(String.valueOf(adItem.id));
		adItem.status = 0;
	}
	
	void cancel() {
		running = false;
	}
}
