/*
 * Puts an unstarted task under offer id "1" in the shared table and checks that only cancelling
 * that id stops it.
 */
package com.dranero.escore.sdk.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dranero.escore.sdk.widget.AdItem;

import org.junit.Test;

/** The ad wall's running downloads. */
public class DownloadManagerTest {
	@Test
	public void cancellingAnOfferNotDownloadingLeavesTheOthersRunning() {
		AdItem item = new AdItem();
		item.id = 1L;
		DownloadTask running = new DownloadTask(null, item);
		AppSession.downloadTasks.put("1", running);
		try {
			DownloadManager.cancelTaskById(2);
			assertTrue(running.running);
			DownloadManager.cancelTaskById(1);
			assertFalse(running.running);
		} finally {
			AppSession.downloadTasks.clear();
		}
	}
}
