/*
 * Chooses what happens when the welcome timer fires. If adBean is set and jumped is true,
 * MSG_SPLASH_DONE is posted to splashHandler. Otherwise initRegistry is called at once.
 */
package com.ixtelin.online;

import java.util.TimerTask;

class WelcomeTimerTask extends TimerTask {

	WelcomeTimerTask(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		System.out.println("Timer isLoadComplete = " + this.activity.jumped);
		if ((this.activity.adBean != null) && (this.activity.jumped)) {
			this.activity.splashHandler.sendEmptyMessage(WelcomeActivity.MSG_SPLASH_DONE);
		} else {
			this.activity.initRegistry();
		}
	}

	final WelcomeActivity activity;
}
