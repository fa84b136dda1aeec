/*
 * Stand-in for the outside ad-wall SDK (ad service): rotates the banner's ads
 * until the activity finishes (without the server there are none to show).
 */
package com.dranero.escore.sdk.core;

import android.app.Activity;

import com.dranero.escore.sdk.ui.bannerView;

class BannerRotator implements Runnable {
	
	private final Activity context;
	private final bannerView banner;
	private final int pageType;
	
	// The activity's names were for the server's statistics
	BannerRotator(Activity context, String activityName, String activityPageName, bannerView banner, int pageType) {
		this.context = context;
		this.banner = banner;
		this.pageType = pageType;
	}
	
	@Override
	public void run() {
		while (!context.isFinishing()) {
			BannerAnimator.rotateBannerAd(context, banner, pageType);
			try {
				Thread.sleep(BannerAnimator.rotateInterval * 1000L);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
