/*
 * Stand-in for the outside ad-wall SDK (ad service): starts an offer's
 * download task.
 */
package com.dranero.escore.sdk.core;

import android.content.Context;

import com.dranero.escore.sdk.widget.AdItem;

class DownloadRunnable implements Runnable {
	
	private final AdItem item;
	private final Context context;
	
	DownloadRunnable(AdItem item, Context context) {
		this.item = item;
		this.context = context;
	}
	
	@Override
	public void run() {
		DownloadManager.startDownload(context, item);
	}
}
