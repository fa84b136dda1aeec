/*
 * Stand-in for the outside ad-wall SDK (ad service): file helpers.
 */
package com.dranero.escore.sdk.util;

import android.content.Context;

import java.io.File;

public class FileUtil {
	
	public static boolean fileExists(Context context, String path) {
		return new File(path).exists();
	}
	
	public static void deleteFile(String path) {
		new File(path).delete();
	}
}
