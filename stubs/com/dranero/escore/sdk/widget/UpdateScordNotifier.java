/*
 * Stand-in for the outside ad-wall SDK (ad service): the callback the app
 * implements to hear about coin (score) results.
 */
package com.dranero.escore.sdk.widget;

public interface UpdateScordNotifier {
	
	/**
	 * A score request succeeded.
	 * @param type: 0 SDK initialised (nothing else to report), 1 balance from getScore, 2 points consumed
	 * @param balance: the account's balance after the request
	 * @param points: the points consumed (type 2)
	 * @param unit: the name of the score's unit, or null
	 */
	void updateScoreSuccess(int type, int balance, int points, String unit);
	
	/**
	 * A score request failed.
	 * @param type: as in updateScoreSuccess (2: consuming failed)
	 * @param message: why it failed
	 */
	void updateScoreFailed(int type, String message);
}
