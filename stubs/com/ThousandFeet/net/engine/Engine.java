/*
 * Stand-in for the outside download engine of the ad-wall SDK (ad service).
 * The stand-in SDK downloads nothing, so there is no task record to delete.
 */
package com.ThousandFeet.net.engine;

import com.ThousandFeet.net.engine.download.DownloadInfo;

public class Engine {
	
	private static final Engine instance = new Engine();
	
	public static Engine getInstance() {
		return instance;
	}
	
	public void deleteDownloadTask(DownloadInfo info) {
	}
}
