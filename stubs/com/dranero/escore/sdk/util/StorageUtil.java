/*
 * Stand-in for the outside ad-wall SDK (ad service): storage helpers.
 */
package com.dranero.escore.sdk.util;

import java.io.File;

public class StorageUtil {
	
	public static long getAvailableSpace(String path) {
		return new File(path).getUsableSpace();
	}
}
