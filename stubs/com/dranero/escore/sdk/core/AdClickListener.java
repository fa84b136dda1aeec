/*
 * Stand-in for the outside ad-wall SDK (ad service): a click on an ad starts
 * its task (download / install check).
 */
package com.dranero.escore.sdk.core;

import android.content.Context;
import android.view.View;

import com.dranero.escore.sdk.widget.AdItem;

class AdClickListener implements View.OnClickListener {
	
	private final AdItem item;
	private final Context context;
	
	AdClickListener(AdItem item, Context context) {
		this.item = item;
		this.context = context;
	}
	
	@Override
	public void onClick(View v) {
		DownloadManager.handleTaskAction(context, item);
	}
}
