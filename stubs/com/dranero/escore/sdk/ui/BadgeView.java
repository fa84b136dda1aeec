/*
 * Stand-in for the outside ad-wall SDK (ad service): a small number badge
 * shown over the top right corner of a target view.
 */
package com.dranero.escore.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {
	
	private final View target;
	private int marginHorizontal = 0;
	private int marginVertical = 0;
	
	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.RED);
		setVisibility(View.GONE);
	}
	
	public void setBadgeMargin(int horizontal, int vertical) {
		marginHorizontal = horizontal;
		marginVertical = vertical;
	}
	
	// Puts the target and the badge into a frame in the target's place
	public void show() {
		if (getParent() == null && target.getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup)target.getParent();
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams params = target.getLayoutParams();
			parent.removeView(target);
			
			FrameLayout frame = new FrameLayout(getContext());
			frame.addView(target, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
					Gravity.TOP | Gravity.RIGHT);
			badgeParams.setMargins(0, marginVertical, marginHorizontal, 0);
			frame.addView(this, badgeParams);
			parent.addView(frame, index, params);
		}
		setVisibility(View.VISIBLE);
	}
}
