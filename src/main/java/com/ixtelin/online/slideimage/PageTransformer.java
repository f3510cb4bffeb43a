package com.ixtelin.online.slideimage;

import android.view.View;

/**
 * Changes a page of a ViewPagerEx as it scrolls.
 */
public abstract class PageTransformer {

	/**
	 * position is the page's distance from the shown place in page widths: 0 while shown, -1 one
	 * page to the left, 1 one page to the right.
	 */
	protected abstract void transformPage(View view, float position);
}
