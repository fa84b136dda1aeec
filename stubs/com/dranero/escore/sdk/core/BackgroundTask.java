/*
 * Stand-in for the outside ad-wall SDK (ad service): the server-side follow-up
 * of an offer's task. There is no server, so it does nothing.
 */
package com.dranero.escore.sdk.core;

class BackgroundTask implements Runnable {
	
	private final int id;
	
	BackgroundTask(int id) {
		this.id = id;
	}
	
	@Override
	public void run() {
	}
}
