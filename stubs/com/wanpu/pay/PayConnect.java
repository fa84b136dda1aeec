/*
 * Stand-in for the outside pay SDK (billing service). There is no pay server:
 * every payment answers unpaid, reporting a failure (resultCode -1, amount 0)
 * to the listener at once. Tests may put their own subclass in instance.
 */
package com.wanpu.pay;

import android.content.Context;

public class PayConnect {
	
	protected static PayConnect instance = null;
	
	protected PayConnect() {
	}
	
	public static PayConnect getInstance(String appId, String channel, Context context) {
		return getInstance(context);
	}
	
	public static PayConnect getInstance(Context context) {
		if (instance == null) {
			instance = new PayConnect();
		}
		return instance;
	}
	
	// No device id is collected
	public String getDeviceId(Context context) {
		return "";
	}
	
	public void pay(Context context, String orderId, String userId, float price, String goodsName,
			String goodsDesc, String notifyUrl, PayResultListener listener) {
		listener.onPayFinish(context, orderId, -1, "未支付", 0, 0f, goodsName);
	}
	
	// No pay view is ever shown
	public void closePayView(Context context) {
	}
	
	// No server to confirm an order with
	public void confirm(String orderId, int payType) {
	}
	
	// Nothing held to release
	public void close() {
	}
}
