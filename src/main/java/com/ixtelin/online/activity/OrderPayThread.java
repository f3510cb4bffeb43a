package com.ixtelin.online.activity;

import com.alipay.sdk.app.PayTask;

/**
 * Runs Alipay's pay call, which blocks, away from the main thread and hands its answer back to
 * the screen on the main thread.
 */
class OrderPayThread extends Thread {

	final BaseActivity activity;
	private final String orderInfo;

	OrderPayThread(BaseActivity activity, String orderInfo) {
		this.activity = activity;
		this.orderInfo = orderInfo;
	}

	@Override
	public void run() {
		// The pay call blocks until the payment ends, so it must never run on the main thread.
		final String result = new PayTask(activity).pay(orderInfo, true);
		// The answer goes back on the main thread because the screen handles it there.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				activity.onAliPayResult(result);
			}
		});
	}
}
