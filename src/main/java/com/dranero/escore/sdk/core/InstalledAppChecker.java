/*
 * Checks, on a thread started by DownloadManager.checkInstalledApp, whether a given package
 * belongs to a task with status 2 in AppSession.downloadTasks, holding that map's lock throughout.
 * If one matches and markInstalled confirms the package is on the device, it starts the item's
 * background task, passes the item to ScoreHelper.onInstalled and asks the wall to repaint the row
 * with message 3.
 */
package com.dranero.escore.sdk.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.ThousandFeet.net.engine.LogUtil;
import com.dranero.escore.sdk.show.ShowWallActivity;
import com.dranero.escore.sdk.widget.AdItem;

import java.util.Enumeration;

class InstalledAppChecker implements Runnable{
		
		private final String packageName;
		
		private final Context context;
		
		InstalledAppChecker(String pkg, Context context){
			this.packageName = pkg;
			this.context = context;
		}
		
		@Override
		public void run() {
			
			// Look for a downloaded task whose package was just installed
			synchronized (AppSession.downloadTasks) {
				
				try {						
					Enumeration<String> enume = AppSession.downloadTasks.keys();
					AdItem item = new AdItem();
					AdItem targetItem = new AdItem();
					int count = 0;
					while (enume.hasMoreElements()) {
						item = AppSession.downloadTasks.get(enume.nextElement()).adItem;
						// Names are compared ignoring case; when several tasks match, the last one
						// enumerated is used, and count only records that at least one matched.
						if (item.packageName.equalsIgnoreCase(packageName) && item.status == 2) {
							count++;
							targetItem = item;
						}
					}				
					if (count > 0) {
						// Mark it as installed
						if (DownloadManager.markInstalled(this.context, targetItem)){
							DownloadManager.startBackgroundTask(targetItem.id.intValue());							
							
							ScoreHelper.onInstalled(context, targetItem);
									
							// Tell ShowWallActivity to repaint the list item
							if(ShowWallActivity.instance != null){
																	
								Message m = Message.obtain();
								m.what=3;
								Bundle b =new Bundle();
								b.putLong("mId",targetItem.id.intValue());
								m.setData(b);		
								ShowWallActivity.instance.handler.sendMessage(m);
															
							}
							
						}
					} 
					
					return;
				} catch (Exception e) {
					// Any exception, such as a task whose packageName is null, is logged and the
					// run ends.
					LogUtil.debug("[ERR]","receiveInstalledApp: " + e);
				} 
			}
			
		}		
		

	}
