/*
 * Base for screen modules shown inside the owner activity, sharing its status bar, title and two
 * status-bar point views. mFrameRoot starts null, and isOpen reports false until it is set. Open
 * calls OnShow and then makes the module visible. Close hides it and then calls OnHide and
 * OnClose. The shared click listener routes buttons by their text to OnClickButton, and the touch
 * listener gives a pressed highlight.
 */
package com.SolriRen.HomeAccount.Activity;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ModuleBase {
	protected Activity mOwnerAcivity = null;

	protected RelativeLayout mFrameRoot = null;
	protected TextView mStatusBar = null; ///系统状态栏
    protected TextView mAppTitle = null; ///标题栏
    protected TextView mStatusBarPointHit = null;
    protected TextView mStatusBarPointShow = null;
	protected View.OnClickListener mOnClickListener = null;
	protected View.OnTouchListener mOnTouchListener = null;

	public RelativeLayout getFrameRoot() {
		return mFrameRoot;
	}
	/**
	 * Showing a module hides both point views; OnHide shows them again.
	 */
	public void setVisibility(int visibility) {
		this.mFrameRoot.setVisibility(visibility);
		if (visibility == View.VISIBLE)
		{
			mStatusBarPointShow.setVisibility(View.INVISIBLE);
        	mStatusBarPointHit.setVisibility(View.INVISIBLE);
		}
	}
	public void setStatusBar(TextView statusbarview) {
		this.mStatusBar = statusbarview;
	}
	public void setStatusBarText(String sText) {
		if (mStatusBar != null){
			this.mStatusBar.setText(sText);
		}
	}
	/**
	 * Buttons are matched by their shown text, so only a button reading exactly "关 闭" closes the
	 * module; other texts are ignored here.
	 */
	public void OnClickButton(String sClickStr) {
		///点击时的响应函数
		if (sClickStr.equals("关 闭"))
		{
			Close();
		}
	}

	/**
	 * Order matters: the module is hidden before OnHide restores the shared title and point views,
	 * and OnClose runs last.
	 */
	public void Close() {
		setVisibility(View.INVISIBLE);
		///隐藏后的响应动作
		OnHide();
		///关闭
		OnClose();
	}
	public void Open() {
		///显示前的响应动作
		OnShow();
		///显示
		setVisibility(View.VISIBLE);
	}	
	public boolean isOpen()
	{
		// A module with no frame yet counts as closed instead of failing.
		return mFrameRoot != null && mFrameRoot.getVisibility() == View.VISIBLE;
	}
	public void setAppTitle(String sAppTitle)
	{
		mAppTitle.setText(sAppTitle);
	}
	protected void OnShow()  ///显示前响应操作
	{
		
	}
	protected void OnClose()  ///关闭响应操作
	{
		
	}
	/**
	 * Clears the status text and resets the title to the app name, then shows the point views with
	 * the hit view drawn on top.
	 */
	protected void OnHide()  ///隐藏响应操作
	{
		if (mStatusBar != null) mStatusBar.setText("");
		setAppTitle(mOwnerAcivity.getResources().getString(R.string.app_name));
		mStatusBarPointShow.setVisibility(View.VISIBLE);
		mStatusBarPointHit.setVisibility(View.VISIBLE);
	    mStatusBarPointHit.bringToFront();
	}
	public ModuleBase(Activity ownerAcivity) {
		///初始化OwnerActiviy
		mOwnerAcivity = ownerAcivity;

		///初始化容器
		mFrameRoot = null;
		///初始化StatusBar
		mStatusBar = (TextView)mOwnerAcivity.findViewById(R.id.bottom_statusbar);
		///标题栏
		mAppTitle = (TextView)mOwnerAcivity.findViewById(R.id.app_title);
		
	    mStatusBarPointHit = (TextView)mOwnerAcivity.findViewById(R.id.bottom_point_hit);
	    mStatusBarPointShow = (TextView)mOwnerAcivity.findViewById(R.id.bottom_points_text);
		///初始化OnClickListener
		mOnClickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The clicked view is cast to TextView, so this listener only suits views that
				// carry text.
				String sClickStr = ((TextView)v).getText().toString();
				OnClickButton(sClickStr);
			}
		};
		///初始化OnTouchListener
		mOnTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
		  // The highlight is set on press and removed on release; returning false lets the click
		  // still reach mOnClickListener.
		  switch(event.getAction()){
			  case MotionEvent.ACTION_DOWN: ///手指按下事件
				 v.setBackgroundResource(R.drawable.buton_gb_hight);
		   		 break;
			  case MotionEvent.ACTION_UP: ///手指松开事件
				  v.setBackgroundDrawable(null);
		   		 break;
			  default:
			  		 break;
		    }
		  return false; //一定要将 OnTouch 的处理结果返回 false，意味着系统会继续处理该按钮的 Click 事件
			}
		};
	}
}
