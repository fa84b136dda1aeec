/*
 * Stand-in for the outside ad-wall SDK (ad service): starts the banner's
 * rotation over with a new ad image, dropping the ones shown before.
 */
package com.dranero.escore.sdk.core;

import android.widget.ImageView;

import com.dranero.escore.sdk.ui.bannerView;

class BannerResetTask implements Runnable {
	
	private final bannerView banner;
	private final ImageView image;
	
	BannerResetTask(bannerView banner, ImageView image) {
		this.banner = banner;
		this.image = image;
	}
	
	@Override
	public void run() {
		banner.removeAllViews();
		banner.addView(image);
	}
}
