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
		// Any touch other than ACTION_UP pauses scrolling, and lifting the finger restarts it.
		// Returning false lets the pager still handle the swipe.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			banner.startAutoScroll();
		} else {
			banner.stopAutoScroll();
		}
		return false;
	}
}
