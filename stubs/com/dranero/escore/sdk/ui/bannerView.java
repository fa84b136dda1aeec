/*
 * Stand-in for the outside ad-wall SDK (ad service): the view the banner ads
 * rotate in, one ad image after another.
 */
package com.dranero.escore.sdk.ui;

import android.content.Context;
import android.widget.ViewAnimator;

public class bannerView extends ViewAnimator {
	
	public bannerView(Context context) {
		super(context);
	}
}
