package com.ixtelin.online;

import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.ixtelin.online.util.LogUtil;

/**
 * Puts firstTextView just above and left of unUpButton each time the layout runs.
 */
class GoodsDetailLayoutListener implements
		ViewTreeObserver.OnGlobalLayoutListener {

	GoodsDetailLayoutListener(GoodsDetail detail, int offset) {
		this.detail = detail;
		this.offset = offset;
	}

	@Override
	public void onGlobalLayout() {
		LogUtil.info("onGlobalLayout ??????????????");
		int[] location = new int[2];
		this.detail.unUpButton.getLocationOnScreen(location);
		LogUtil.info("onGlobalLayout2 position x = " + location[0] + " y = "
				+ location[1]);

		// place the text just above and to the left of the button
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.detail.firstTextView
				.getLayoutParams();
		LogUtil.info("onGlobalLayout2 textFirst w = "
				+ this.detail.firstTextView.getWidth() + " h = "
				+ this.detail.firstTextView.getHeight());
		// For example, with the button at (300, 800), a text 100 wide and 40 high, and an offset
		// of 20, the margins are left 200 and top 740.
		int left = location[0] - this.detail.firstTextView.getWidth();
		int top = location[1] - this.detail.firstTextView.getHeight() - this.offset;
		// Setting layout params starts another layout pass, so they are set only when the margins
		// change, and the pass that follows finds the text placed.
		if (params.leftMargin != left || params.topMargin != top) {
			params.leftMargin = left;
			params.topMargin = top;
			this.detail.firstTextView.setLayoutParams(params);
		}
	}

	final GoodsDetail detail;
	private final int offset;
}
