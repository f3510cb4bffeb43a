/*
 * Moves the banner one page forward; the adapter's huge virtual count lets this keep going.
 */
package com.ixtelin.online.widget;

class NextPageRunnable implements Runnable {
	final AutoScrollTask task;

	NextPageRunnable(AutoScrollTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.banner.setCurrentItem(task.banner.getCurrentItem() + 1);
	}
}
