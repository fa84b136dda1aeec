/*
 * Base for screens shown inside the owner activity: it finds the shared title and status-bar
 * views, and shows or hides a frame that subclasses assign to mFrameRoot. Open and Close call the
 * OnShow, OnHide and OnClose hooks around the visibility change. While a frame is visible the two
 * bottom point indicators are hidden.
 */
package com.ellatix.xitongc.Activity;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;


public class ModuleBase {
	protected Activity mOwnerAcivity;
	protected RelativeLayout mFrameRoot;
	protected TextView mStatusBar;
	protected TextView mAppTitle;
	protected TextView mStatusBarPointHit;
	protected TextView mStatusBarPointShow;
	protected View.OnClickListener mOnClickListener;
	protected View.OnTouchListener mOnTouchListener;
	
	public ModuleBase(Activity owner) {
		mOwnerAcivity = owner;
		mFrameRoot = null;
		mStatusBar = (TextView)owner.findViewById(R.id.bottom_statusbar);
		mAppTitle = (TextView)owner.findViewById(R.id.app_title);
		mStatusBarPointHit = (TextView)owner.findViewById(R.id.bottom_point_hit);
		mStatusBarPointShow = (TextView)owner.findViewById(R.id.bottom_points_text);
        // Dispatches by the tapped view's text, so it expects TextView-based buttons;
        // OnClickButton then matches on that label.
        mOnClickListener = new View.OnClickListener() {
        	public void onClick(View v) {
        		String sClickStr = ((TextView)v).getText().toString();
        		OnClickButton(sClickStr);
        	}
        };
    	mOnTouchListener = new View.OnTouchListener() {
            @Override  
            public boolean onTouch(View v, MotionEvent event) {
        		switch (event.getAction()) {
        			case MotionEvent.ACTION_DOWN:
        				v.setBackgroundResource(R.drawable.buton_gb_hight);
        				break;
        			case MotionEvent.ACTION_UP:
        				v.setBackgroundDrawable(null);
						break;
        			default:
        				break;
        		}  
        		// Returning false lets the click listener still fire after the highlight change.
        		return false;
            }  
        };
	}
	public RelativeLayout getFrameRoot() { 
		return mFrameRoot;
	}
	
	/**
	 * mFrameRoot must be set before this runs, and Open and Close both route through it.
	 */
	public void setVisibility(int visibility) {
		mFrameRoot.setVisibility(visibility);
		if (visibility == View.VISIBLE)
		{
			mStatusBarPointShow.setVisibility(View.INVISIBLE);
			mStatusBarPointHit.setVisibility(View.INVISIBLE);
		}
	}
	public void setStatusBar(TextView statusbarview)
	{
		mStatusBar = statusbarview;
	}
	public void setStatusBarText(String sText)
	{
		if (mStatusBar != null)
			mStatusBar.setText(sText);
	}
	public void OnClickButton(String sClickStr) {
		if (sClickStr.equals("关 闭"))
			Close();
	}
	/**
	 * Hides the frame first, then OnHide restores the status bar, title and indicators, then
	 * OnClose runs any subclass cleanup.
	 */
	public void Close() {
		setVisibility(View.INVISIBLE);
		OnHide();
		OnClose();
	}
	public void Open() {
		OnShow();
		setVisibility(View.VISIBLE);
	}
	public boolean isOpen() {
		return mFrameRoot != null && mFrameRoot.getVisibility() == View.VISIBLE;
	}
	public void setAppTitle(String sAppTitle) {
		mAppTitle.setText(sAppTitle);
	}
	
	protected void OnShow() {
	}
	
	protected void OnClose() {
    }
	
	protected void OnHide() {
		if (mStatusBar != null)
			mStatusBar.setText("");
		// The title goes back to the app name whenever a module hides, undoing any title set while
		// it was open.
		setAppTitle(mOwnerAcivity.getResources().getString(R.string.app_name)); 
		mStatusBarPointShow.setVisibility(View.VISIBLE);
		mStatusBarPointHit.setVisibility(View.VISIBLE);
		mStatusBarPointHit.bringToFront();
	}
}
