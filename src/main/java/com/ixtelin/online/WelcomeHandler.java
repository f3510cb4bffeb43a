/*
 * Runs the welcome screen's two timed steps. MSG_SPLASH_DONE shows adLayout, hides splashLayout,
 * and schedules MSG_AD_TIMEOUT 2000 ms later. MSG_AD_TIMEOUT calls the activity's initRegistry.
 */
package com.ixtelin.online;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.ixtelin.online.util.LogUtil;

class WelcomeHandler extends Handler {

	WelcomeHandler(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		LogUtil.info("start handler ---------------" + msg.what);
		// Message codes other than these two fall through the switch and are ignored.
		switch (msg.what) {
		case WelcomeActivity.MSG_SPLASH_DONE:
			this.activity.adLayout.setVisibility(View.VISIBLE);
			this.activity.splashLayout.setVisibility(View.GONE);
			// Message 2 goes through splashHandler, so it only reaches this code if splashHandler is this
			// handler.
			this.activity.splashHandler.sendEmptyMessageDelayed(WelcomeActivity.MSG_AD_TIMEOUT, 2000L);
			break;
		case WelcomeActivity.MSG_AD_TIMEOUT:
			this.activity.initRegistry();
			break;
		}
	}

	final WelcomeActivity activity;
}
