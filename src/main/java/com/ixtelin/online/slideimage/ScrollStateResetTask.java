/*
 * Sets the pager's scroll state to 0 and then repopulates its pages, in that order.
 */
package com.ixtelin.online.slideimage;

class ScrollStateResetTask implements Runnable {

	final ViewPagerEx pager;

	ScrollStateResetTask(ViewPagerEx pager) {
        this.pager = pager;
    }

    public void run() {
        pager.setScrollState(0);
        pager.populate();
    }
}
