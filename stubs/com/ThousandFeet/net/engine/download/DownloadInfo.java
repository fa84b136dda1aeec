/*
 * Stand-in for the outside download engine of the ad-wall SDK (ad service):
 * what to download and where to put it.
 */
package com.ThousandFeet.net.engine.download;

public class DownloadInfo {
	public int mId;
	public String mUrl;
	public String mName;
	public String mFileName;
	// Directory, ending with a separator
	public String mDestination;
}
