/*
 * Stand-in for the outside pay SDK (billing service): hears the result of a
 * payment. resultCode 0 means paid, any other code means not paid.
 */
package com.wanpu.pay;

import android.content.Context;

public interface PayResultListener {
	
	void onPayFinish(Context payViewContext, String orderId, int resultCode, String resultString,
			int payType, float amount, String goodsName);
}
