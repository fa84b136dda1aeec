/*
 * Stand-in for the outside ad-wall SDK (ad service): an installed app in the
 * soft list sent to the ad server.
 */
package com.dranero.escore.sdk.widget;

public class SoftItem {
	public String packageName;
	public String name;
}
