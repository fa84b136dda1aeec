/*
 * Stand-in for the outside ad-wall SDK (ad service): where downloads go and
 * the banner images. Nothing is fetched from the server: an image by URL is
 * null, a default image is a plain grey placeholder.
 */
package com.dranero.escore.sdk.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.File;

public class ResourceUtil {
	
	public static String getDownloadDir(Context context) {
		return context.getFilesDir().getPath() + File.separator + "download" + File.separator;
	}
	
	public static String getStorageRoot() {
		return Environment.getDataDirectory().getPath();
	}
	
	public static Drawable loadDrawable(Context context, String url, String defaultName) {
		if (url != null) {
			return null;
		}
		return new ColorDrawable(Color.LTGRAY);
	}
}
