/*
 * Runs on the Timer's thread each tick and posts a NextPageRunnable to the banner activity's UI
 * thread.
 */
package com.ixtelin.online.widget;

import java.util.TimerTask;

class AutoScrollTask extends TimerTask {
	final BannerViewPager banner;

	AutoScrollTask(BannerViewPager banner) {
		super();
		this.banner = banner;
	}

	@Override
	public void run() {
		banner.activity.runOnUiThread(new NextPageRunnable(this));
	}
}
