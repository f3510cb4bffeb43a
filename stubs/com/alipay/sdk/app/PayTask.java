// Stand-in for the payment client (com.alipay.sdk.app.PayTask, outside code that can't be had): no
// payment can be made here, so every order answers unpaid (resultStatus 6001, cancelled by the
// user) unless a test's own call has set it paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static volatile boolean paid;

	public PayTask(Activity activity) {
	}

	/** For tests only: whether the next orders answer paid. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	/**
	 * Returns at once and ignores showLoading, unlike Alipay's pay, which shows its payment page
	 * and blocks.
	 */
	public String pay(String orderInfo, boolean showLoading) {
		String status = paid ? "9000" : "6001";
		return "resultStatus={" + status + "};memo={};result={" + orderInfo + "}";
	}
}
