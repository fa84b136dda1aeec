/*
 * Stand-in for the outside ad-wall SDK (ad service): one offer of the wall.
 * Without the server no offer is ever loaded.
 */
package com.dranero.escore.sdk.widget;

import com.ThousandFeet.net.engine.download.DownloadInfo;

public class AdItem {
	public Long id;
	public String name;
	public String packageName;
	public String url;
	public String fileName;
	public String imageUrl;
	// 0 not downloaded, 1 downloading, 2 downloaded, 3 installed
	public int status = 0;
	public int taskType = 0;
	// Seconds the banner shows this ad
	public int interval = 20;
	public long requiredSize = 0;
	public DownloadInfo downloadInfo;
}
