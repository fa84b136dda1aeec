/*
 * Moves wall ad items from click to download to install. handleTaskAction branches on item.status,
 * builds a DownloadInfo, checks network, free space and the target path, then starts a
 * DownloadRunnable on a new thread; status becomes 1 when a download starts and 3 when the package
 * is found installed. Running DownloadTask objects live in AppSession.downloadTasks, keyed by the
 * item id as a string, a map shared with InstalledAppChecker. ShowWallActivity is told to repaint
 * a row through its handler, using message what 1, 2 or 3 with the id stored under mId.
 */
package com.dranero.escore.sdk.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.ThousandFeet.net.engine.Engine;
import com.ThousandFeet.net.engine.LogUtil;
import com.ThousandFeet.net.engine.download.DownloadInfo;
import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.show.ShowWallActivity;
import com.dranero.escore.sdk.util.DisplayUtil;
import com.dranero.escore.sdk.util.FileUtil;
import com.dranero.escore.sdk.util.PackageUtil;
import com.dranero.escore.sdk.util.ResourceUtil;
import com.dranero.escore.sdk.util.StorageUtil;
import com.dranero.escore.sdk.widget.AdItem;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;

public class DownloadManager {
	
	/**
	 * Returns true and sets status 3 only if the package is present on the device, reporting it to
	 * CoopHelper.reportTask with code 1; otherwise the item is left unchanged.
	 */
	public static boolean markInstalled(Context context, AdItem adItem) {

		// Yes, mark it as INSTALLED
		if(PackageUtil.isAppInstalled(context, adItem.packageName) ){
			adItem.status = 3;
			// Report the installation
			CoopHelper.reportTask(context, 1, adItem.id.intValue(), adItem.taskType);
			
			return true;

		}
		
		return false;
	}
	
	/**
	 * Builds a fresh DownloadInfo each time, replacing any earlier one; other methods form the
	 * file path by plainly joining mDestination and mFileName.
	 */
	private static AdItem prepareDownloadInfo(Context context, AdItem adItem){
		
		adItem.downloadInfo = new DownloadInfo();
		adItem.downloadInfo.mId = adItem.id.intValue();
		adItem.downloadInfo.mUrl = adItem.url;
		adItem.downloadInfo.mFileName = adItem.fileName;
		adItem.downloadInfo.mName = adItem.name;
		adItem.downloadInfo.mDestination = ResourceUtil.getDownloadDir(context);
		
		return adItem;
		
	}
	
	/**
	 * Returns true only when a new download thread was started. Checks run in order:
	 * prerequisites, where each failure shows a toast, then path containment, then a duplicate
	 * check against downloadTasks; any exception is logged and gives false.
	 */
	private static boolean addDownloadTask(Context context, AdItem item){
		
		try {
			if(item != null){
				
				if(!checkDownloadPrerequisites(context, item)){
					return false;
				}
				
				if(!isInDownloadDir(item.downloadInfo)){
					return false;
				}
				
				// Cancel notification
				if(item.taskType == 3){
					AppSession.notificationManager.cancel(-Math.abs(item.id.intValue()));
					DownloadManager.startBackgroundTask(item.id.intValue());
				}

				
				// Only add or start a download task runnable when it's not in the map
				Object runnable = AppSession.downloadTasks.get(String.valueOf(item.id));
				// A key already present means a DownloadTask is registered for this id, so nothing
				// new is started and false is returned.
				if(runnable == null){
					startDownloadThread(context, item);
					item.status = 1;
					Toast.makeText(context, item.name + SdkConfig.texts.downloadAddedSuffix, Toast.LENGTH_LONG).show();
						
					// if it's in the Show Wall
					if(ShowWallActivity.instance != null){
															
						Message m = Message.obtain();
						m.what=1;
						Bundle b =new Bundle();
						b.putLong("mId",item.id.intValue());
						m.setData(b);		
						ShowWallActivity.instance.handler.sendMessage(m);											
					}
					return true;
				}else{
					return false;
				}								
			}
		} catch (Exception e) {
			LogUtil.debug("[ERR]","addDownloadTask: " + e);
		} 
		
		return false;
	}
	
	private static boolean checkDownloadPrerequisites(Context context, AdItem adItem){
		
		// Check the network and if there is enough free space available
		if(DisplayUtil.isNetworkAvailable(context)){
			if(StorageUtil.getAvailableSpace(ResourceUtil.getStorageRoot()) > adItem.requiredSize){
				return true;
			}else{
				Toast.makeText(context, SdkConfig.texts.lowStorageMessage, Toast.LENGTH_LONG).show();
			}		
		}else{
			Toast.makeText(context, "当前网络不可用, 请检查网络!", Toast.LENGTH_LONG).show();		
		}		
		
		return false;
	}
	
	/**
	 * Resolves both paths canonically and accepts the file only if it lies under the destination;
	 * with destination /d/ and fileName ../x.apk the target becomes /x.apk and is rejected. The
	 * trailing separator stops /d2/x from passing for base /d, and an IOException gives false.
	 */
	private static boolean isInDownloadDir(DownloadInfo info){
		try {
			String dest = String.valueOf(info.mDestination);
			String basePath = new File(dest).getCanonicalPath();
			if(!basePath.endsWith(File.separator)){
				basePath = basePath + File.separator;
			}
			String targetPath = new File(dest + info.mFileName).getCanonicalPath();
			return targetPath.startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
	
	private static void startDownloadThread(Context context, AdItem item){
		
		DownloadRunnable runnable = new DownloadRunnable(item, context);
		(new Thread(runnable)).start();			
	}
		
	public static void startDownload(Context context, AdItem item){
		
		DownloadTask task = new DownloadTask(context, item);
		// The task is put in the map before it starts, so stopDownloadTask and clearNotifications
		// can find it while it runs.
		AppSession.downloadTasks.put(String.valueOf(item.id), task);
		task.start();				
	}
	
	public static boolean isDownloaded(Context context, AdItem item){
		// False when no DownloadInfo has been prepared yet; otherwise FileUtil checks the joined
		// destination and file name.
		return (item.downloadInfo != null && FileUtil.fileExists(context, 
				new StringBuilder().append(item.downloadInfo.mDestination).append(item.downloadInfo.mFileName).toString()));
	}

	public static void deleteDownloadingTask(DownloadInfo info){
		
		// The engine record is removed before the partial file; if the engine call throws, the
		// file is not deleted and the error is only logged.
		try {
			// Delete the task in database
					
			Engine.getInstance().deleteDownloadTask(info);			
			
			// Delete the temp file		
			
			FileUtil.deleteFile(info.mDestination + info.mFileName);
		} catch (Exception e) {
			LogUtil.debug("初始化未完成, 请稍候!", "deleteDownloadingTask: " + e.toString());
		}		
	}
	
	/**
	 * Runs in two passes: first every task's running flag is cleared, then both the positive and
	 * negative id notifications are cancelled for each key. The map is cleared in finally even if
	 * parseInt throws on a key.
	 */
	public static void clearNotifications(){
		if (AppSession.downloadTasks != null) {				
			
			try {
				Enumeration<String> enume = AppSession.downloadTasks.keys();
				while (enume.hasMoreElements()) {
					DownloadTask task = AppSession.downloadTasks.get(enume.nextElement());
					task.running = false;
				}			
				for (String key : AppSession.downloadTasks.keySet()) {
					AppSession.notificationManager.cancel(Integer.parseInt(key));
					AppSession.notificationManager.cancel(-Integer.parseInt(key));
				}	
				
			} catch (Exception e) {
				LogUtil.debug("初始化未完成, 请稍候!", "notifyClear: " + e.toString());
			} finally {
				// Clear all running task
				AppSession.downloadTasks.clear();	
			}								
		}
	}
	
	public static void startBackgroundTask(int id){
		new Thread(new BackgroundTask(id)).start();	
	}
	
	public static void checkInstalledApp(Context context, String packageName){
		new Thread(new InstalledAppChecker(packageName, context)).start();
	}
		
	/**
	 *
	 * To get a specific AdItem instance by its id.
	 * @param taskId: A unique task ID
	 * @return A matched AdItem instance, or null
	 */
	public static AdItem findTaskById(long taskId) {
		
		// Holds the shared list's lock while scanning and returns the first match; ids are
		// compared as int values, so a taskId outside int range never matches.
		synchronized (ShowWallActivity.adItems) {
			Iterator iterator = ShowWallActivity.adItems.iterator();
	        AdItem item;
	        while (iterator.hasNext()) {
				item = (AdItem)iterator.next();
				if (taskId == item.id.intValue()) {
					return item;
				}
	        }
		}
		
		return null;
	}
	
	public static void stopDownloadTask(String id){
		
		synchronized (AppSession.downloadTasks) {			
			if (AppSession.downloadTasks != null && AppSession.downloadTasks.size() > 0) {
				// Looks up by the string form of the id, which is the key startDownload writes.
				DownloadTask runnable = AppSession.downloadTasks.get(id);				
				if (runnable != null) {
					runnable.cancel();
				}
			}							
		}	
		
	}
	
	public static void cancelTaskById(long taskId) {
		
        if(ShowWallActivity.instance != null){
    		// The wall is told to repaint with what 2 before the download thread is stopped.
    		Message m = Message.obtain();
    		m.what=2;
    		Bundle b =new Bundle();
    		b.putLong("mId",taskId);
    		m.setData(b);		
    		ShowWallActivity.instance.handler.sendMessage(m);
        }
      
        // Stop the download thread
        stopDownloadTask(String.valueOf(taskId));
        
	}
		
	/**
	 * 根据当前任务状态，来执行任务点击操作
	 * @param context：针对不同的context进行Activity之间的跳转
	 * @param item： 需要进行操作的任务项
	 * @return 是否新加入了下载任务
	 */	
	public static boolean handleTaskAction(Context context, AdItem item) {
		
		// Status 1 only repaints and shows a toast, and status 3 repaints and rechecks the
		// install; any other status, including 0 and 2, starts a new download attempt.
		switch(item.status){
			case 1:
				// Tell ShowWallActivity to repaint the list item
				if(ShowWallActivity.instance != null){
					Message m = Message.obtain();
					m.what=1;
					Bundle b =new Bundle();
					b.putLong("mId",item.id.intValue());
					m.setData(b);		
					ShowWallActivity.instance.handler.sendMessage(m);
				}
				Toast.makeText(context, SdkConfig.texts.alreadyDownloadingMessage, Toast.LENGTH_LONG).show();
				break;
			case 3:
				
				// Tell ShowWallActivity to repaint the list item
				if(ShowWallActivity.instance != null){
					Message m = Message.obtain();
					m.what=3;
					Bundle b =new Bundle();
					b.putLong("mId",item.id.intValue());
					m.setData(b);		
					ShowWallActivity.instance.handler.sendMessage(m);
				}
				markInstalled(context, item);
				break;
			default:
				return addDownloadTask(context, prepareDownloadInfo(context, item));		
		}
		
		return false;		
	}	
}
