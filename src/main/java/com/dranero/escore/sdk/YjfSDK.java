/*
 * Exposes one shared entry object through which a host app drives the SDK: it starts the session,
 * reads and spends score, opens the wall activity, builds and rotates banners, shows push and
 * interstitial ads, and draws a score badge on an icon. Every getInstance call overwrites the
 * stored context and notifier, so calls that take no context of their own use the latest caller's
 * values. consumeScore, showAdlist, showMojiWall and showPush do nothing useful until
 * SdkConfig.initialized is set, which ServerApi.initFromServer does after a successful server
 * reply.
 */
package com.dranero.escore.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.dranero.escore.sdk.core.BannerAnimator;
import com.dranero.escore.sdk.core.CoopHelper;
import com.dranero.escore.sdk.core.AppSession;
import com.dranero.escore.sdk.core.PlaqueHelper;
import com.dranero.escore.sdk.core.PushHelper;
import com.dranero.escore.sdk.core.ScoreHelper;
import com.dranero.escore.sdk.show.ShowWallActivity;
import com.dranero.escore.sdk.ui.BadgeView;
import com.dranero.escore.sdk.ui.bannerView;
import com.dranero.escore.sdk.widget.UpdateScordNotifier;

public class YjfSDK{
	/**
	 * 页面样式-列表（小）
	 */
	public static final int PAGE_TYPE_LIST_SMALL = 0;
	
	/**
	 * 页面样式-列表（大）
	 */
	public static final int PAGE_TYPE__LIST_BIG = 1;
	
	/**
	 * 页面样式-Grid
	 */
	public static final int PAGE_TYPE_GRID = 2;
	
	
	public static final int  ADIMAGE_FLAG_PLAQUE_CROSS = 2;  //横版
	public static final int  ADIMAGE_FLAG_PLAQUE_VERTICAL = 3;   //竖板
	
	/**
	 * Created on the first getInstance call and kept in this static field from then on.
	 */
	private static YjfSDK instance = null;
	/**
	 * Context of the most recent getInstance caller; getScore, initInstance, consumeScore,
	 * showPush and recordAppClose all use it rather than taking one.
	 */
	private Context context = null;
	
	private UpdateScordNotifier updateScordNotifier = null;
	
	private YjfSDK(){
	}
	
	/**
	 * Creates the instance only if absent, but always replaces its context and notifier with the
	 * arguments, so passing null here clears them for later calls.
	 */
	public static YjfSDK getInstance(Context context, UpdateScordNotifier updateScordNotifier){
		if (instance == null){
			instance = new YjfSDK();
		}
		instance.setContext(context);
		instance.setUpdateScordNotifier(updateScordNotifier);		
		return instance;
	}
	
	private void setContext(Context context){
		this.context = context;
	}
	
	private void setUpdateScordNotifier(UpdateScordNotifier updateScordNotifier){
		this.updateScordNotifier = updateScordNotifier;
	}
	
	/**
	 * 获取用户积分
	 */
	public void getScore() {
		ScoreHelper.getScore(context);
	}

	/**
	 * sdk的初始化
	 */
	public void initInstance(){
		// Uses the stored context and notifier, so getInstance must have been called with the
		// intended values before this.
		AppSession.initialize(context, updateScordNotifier);
	}
	
	/**
	 * 积分消费
	 * @param score：消费积分值
	 */
	public void consumeScore(int score){
		
		// Until initialization succeeds, a short toast is shown and no score is spent.
		if(!SdkConfig.initialized){
			Toast.makeText(context, "初始化未完成, 请稍候", Toast.LENGTH_SHORT).show();
			return;
		}		

		ScoreHelper.consumeScore(context, score);
	}
	
	/**
	 * 积分墙入口。 可以根据实际需要选择其中一个样式
	 * @param context:调用积分墙的Activity
	 * @param pageType: 页面样式，其他值按列表（大）处理
	 *    YjfSDK.PAGE_TYPE_LIST_SMALL : 列表（小）
	 *    YjfSDK.PAGE_TYPE__LIST_BIG ：列表（大）
	 *    YjfSDK.PAGE_TYPE_GRID  : Grid
	 */
	public void showAdlist(Context context, int pageType) {
		
		if(!SdkConfig.initialized){
			Toast.makeText(context, "初始化未完成, 请稍候", Toast.LENGTH_SHORT).show();
			return;
		}		
	
		
		// Any value outside 0..2 falls back to the big list; for example pageType 7 becomes 1
		// before the activity is launched.
		if(pageType != YjfSDK.PAGE_TYPE_LIST_SMALL && 
		   pageType != YjfSDK.PAGE_TYPE__LIST_BIG &&
		   pageType != YjfSDK.PAGE_TYPE_GRID){
			pageType = YjfSDK.PAGE_TYPE__LIST_BIG;
		}	
		
		ShowWallActivity.launch(context, pageType);
		
		// Recorded after launch, so SdkConfig.showType gets the normalized type rather than the
		// raw argument.
		SdkConfig.showType = pageType;
	}
	
	/**
	 * 创建一个Banner View。
	 * @param context：调用createBanner的Activity
	 * @return bannerView: 广告轮播view。
	 */
	public bannerView getBanner(Activity context) {
		// Banners are created with the small-list page type, which BannerAnimator turns into a 50
		// dp height.
		return BannerAnimator.createBanner(context, YjfSDK.PAGE_TYPE_LIST_SMALL);
	}
	
	/**
	 * 在Banner view中开始广告轮播
	 * @param context：调用Banner的Activity
	 * @param bannerView: 广告轮播view。
	 */
	public void showBanner(Activity context, bannerView bannerView) {
		BannerAnimator.showBanner(context, bannerView, YjfSDK.PAGE_TYPE_LIST_SMALL);
	}
	
	/**
	 * 展示积分推送通知栏。 
	 * 仅在初始化完成且距上次推送已超过推送间隔（分钟）时展示。
	 */
	public void showPush() {

		if(!SdkConfig.initialized){
			return;
		}
		
		long lastPushTime = SdkConfig.lastPushTime;
		// Shows the push when the interval has passed or no push time was ever recorded (0); for
		// an interval of 30 minutes the threshold is 30*60*1000 = 1,800,000 ms.
		if(System.currentTimeMillis() - lastPushTime >= SdkConfig.pushIntervalMinutes*60*1000
				|| lastPushTime == 0){
			PushHelper.showPush(context, false);
		}
	}
	
	/**
	 * 记录App关闭信息
	 */
	public void recordAppClose(){
		AppSession.recordClose(context);
	}
	
	/**
	 * 开展合作时，需要将合作的信息设置
	 * @param coopTitle：由主程序设置展示用的相关合作信息
	 */
	public void setCoopInfo(String coopTitle) {
		// Only stores the value in SdkConfig; no request is made here.
		SdkConfig.coopInfo = coopTitle;
	}
	
	/**
	 * 发送合作信息
	 */
	public void sendCoop(Context context) {
		CoopHelper.sendCoop(context);
	}

    /**
     * 
     * 积分图标上展示积分数
     * @param context:调用积分墙的Activity，该Activity页面上需要有积分图标View
     * @param iconView:积分图标View
     */
	public void showMojiNum(Context context, View iconView) {
    	
    	// The number shown is SdkConfig.mojiNum as it stands now; this method does not fetch it.
    	BadgeView badge = new BadgeView(context, iconView); 
    	
    	badge.setText(String.valueOf(SdkConfig.mojiNum));
    	badge.setTextSize(9);
    	badge.setBadgeMargin(-1, -1);
    	
    	badge.show(); 
    }
	
	/**
	 * 展示魔积墙。
	 * 
	 * @param context:调用积分墙的Activity
	 * @param resEnter:Activity跳转动画-Enter	
	 * @param mojiWallType: 魔积墙样式
	 * @param resExit:Activity跳转动画-Exit
	 */
	public void showMojiWall(Context context, int resEnter, int mojiWallType, int resExit) {
		
		if(!SdkConfig.initialized){
			Toast.makeText(context, "初始化未完成, 请稍候", Toast.LENGTH_SHORT).show();
			return;
		}			
		
		// The wall style goes into SdkConfig before launch, while the page type is always the big
		// list here.
		SdkConfig.mojiWallType = mojiWallType;		

		// context must be an Activity, because it is cast after the launch to apply the enter and
		// exit transition.
		ShowWallActivity.launch(context, PAGE_TYPE__LIST_BIG);	
		
		((Activity)context).overridePendingTransition(resEnter, resExit);
	}
	
	
	/**
	 * 展示插屏广告
	 * @param activity: 调用的Activity
	 * @param view: 显示在activity view中
	 * @param flag: 
	 *   YjfSDK.ADIMAGE_FLAG_PLAQUE_CROSS		横板广告
	 *   YjfSDK.ADIMAGE_FLAG_PLAQUE_VERTICAL	竖板广告
	 */	
	public void getPlaque(Activity activity ,View view,int flag){
		// flag is passed to PlaqueHelper without checking it against the two plaque constants.
		PlaqueHelper.showPlaque(activity, view, flag);
	}
}
