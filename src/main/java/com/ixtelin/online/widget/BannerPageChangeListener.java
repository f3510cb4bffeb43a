/*
 * Keeps the banner's indicator dots in step with the selected page. Each selection reduces the
 * pager's raw position to a page, clears the dot at banner.previousIndex, marks the new dot, and
 * stores that index as the next previous one.
 */
package com.ixtelin.online.widget;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

class BannerPageChangeListener implements ViewPager.OnPageChangeListener {
	final BannerViewPager banner;
	private final LinearLayout indicatorContainer;
	private final int dotId;
	private final int normalDot;
	private final int selectedDot;

	BannerPageChangeListener(BannerViewPager banner, LinearLayout indicatorContainer, int dotId, int normalDot, int selectedDot) {
		this.banner = banner;
		this.indicatorContainer = indicatorContainer;
		this.dotId = dotId;
		this.normalDot = normalDot;
		this.selectedDot = selectedDot;
	}

	@Override
	public void onPageSelected(int position) {
		// The adapter reports a huge virtual count, so the raw position is reduced to a page
		// index; for example, 4 pages and position 1073741821 give index 1.
		banner.currentIndex = position % banner.pages.size();
		View view = indicatorContainer.getChildAt(banner.previousIndex);
		view.findViewById(dotId).setBackgroundResource(normalDot);
		// When the same page is selected again, both lookups reach one view, and the selected
		// background, applied last, wins.
		view = indicatorContainer.getChildAt(banner.currentIndex);
		view.findViewById(dotId).setBackgroundResource(selectedDot);
		banner.previousIndex = banner.currentIndex;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
