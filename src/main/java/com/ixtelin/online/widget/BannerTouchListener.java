package com.ixtelin.online.widget;

import android.view.MotionEvent;
import android.view.View;

class BannerTouchListener implements View.OnTouchListener {
	final BannerViewPager banner;

	BannerTouchListener(BannerViewPager banner) {
		this.banner = banner;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch other than ACTION_UP or ACTION_CANCEL pauses scrolling, and lifting the finger
		// or a cancelled gesture restarts it.
		// Returning false lets the pager still handle the swipe.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			banner.startAutoScroll();
		} else {
			banner.stopAutoScroll();
		}
		return false;
	}
}
