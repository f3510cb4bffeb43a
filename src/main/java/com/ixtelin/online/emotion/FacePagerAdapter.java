/*
 * Pager adapter over a fixed list of prebuilt page views, used by EmojiFoot; each page view serves
 * as its own key object.
 */
package com.ixtelin.online.emotion;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class FacePagerAdapter extends PagerAdapter {

	private List<View> pages;

	public FacePagerAdapter(List<View> pages) {
		this.pages = pages;
	}

	/**
	 * Removes only the view from the pager; the list keeps it, so instantiateItem can add the same
	 * view again.
	 */
	@Override
	public void destroyItem(View view, int position, Object obj) {
		((ViewPager) view).removeView(pages.get(position));
	}

	@Override
	public void finishUpdate(View arg0) {

	}

	@Override
	public int getCount() {
		return pages != null ? pages.size() : 0;
	}

	/**
	 * Adds the stored page at child index 0 and returns it, so isViewFromObject can match it by
	 * identity.
	 */
	@Override
	public Object instantiateItem(View view, int position) {
		((ViewPager) view).addView(pages.get(position), 0);
		return pages.get(position);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {

		return arg0 == arg1;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {

	}

	@Override
	public Parcelable saveState() {
		// Returning null means no pager state is saved or restored.
		return null;
	}

	@Override
	public void startUpdate(View arg0) {

	}

}
