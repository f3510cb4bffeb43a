/*
 * Reports whether the screen is off, read through the application context set by init.
 */
package com.alibaba.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * 手机状态: 屏幕关闭时推送通道视为不活跃
 */
public class PhoneState {

	private static final PhoneState instance = new PhoneState();

	private Context context;

	public static PhoneState getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * @return 1 while the screen is off, else 0.
	 */
	public int getInactive() {
		// Before init there is no context, so the phone counts as active.
		if (context == null) {
			return 0;
		}
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// isInteractive is false while the screen is off, which gives 1.
		return powerManager.isInteractive() ? 0 : 1;
	}
}
