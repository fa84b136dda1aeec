/*
 * Stand-in for the outside ad-wall SDK (ad service): its shared settings.
 * There is no server, so nothing ever sets initialized to true and the SDK
 * stays uninitialised, as YjfSDK handles.
 */
package com.dranero.escore.sdk;

import com.dranero.escore.sdk.widget.UpdateScordNotifier;

public class SdkConfig {
	
	public static boolean initialized = false;
	
	public static UpdateScordNotifier notifier = null;
	
	public static String uuid = null;
	public static String sid = null;
	public static String resUrl = null;
	public static String uiColor = null;
	public static String coopInfo = null;
	
	public static int showType = YjfSDK.PAGE_TYPE__LIST_BIG;
	public static int mojiWallType = 0;
	public static int mojiNum = 0;
	
	public static long lastPushTime = 0;
	public static int pushIntervalMinutes = 60;
	
	// Distance (px) of the banner's horizontal slide animations
	public static float slideDistance = 320;
	
	public static final Texts texts = new Texts();
	
	public static class Texts {
		public final String downloadAddedSuffix = " 已加入下载";
		public final String lowStorageMessage = "存储空间不足, 无法下载!";
		public final String alreadyDownloadingMessage = "正在下载中, 请稍候";
	}
}
