/*
 * Stand-in for the outside ad-wall SDK (ad service): shows the next ad image
 * in the banner.
 */
package com.dranero.escore.sdk.core;

import android.widget.ImageView;

import com.dranero.escore.sdk.ui.bannerView;

class BannerUpdateTask implements Runnable {
	
	private final bannerView banner;
	private final ImageView image;
	
	BannerUpdateTask(bannerView banner, ImageView image) {
		this.banner = banner;
		this.image = image;
	}
	
	@Override
	public void run() {
		banner.addView(image);
		banner.showNext();
	}
}
