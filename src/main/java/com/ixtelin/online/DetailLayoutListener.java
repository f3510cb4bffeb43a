package com.ixtelin.online;

import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.ixtelin.online.util.LogUtil;

/**
 * Places the first tip text so it sits up and to the left of unUpButton, with its lower right
 * corner at the button's top left.
 */
class DetailLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final ShopGoodsDetail detail;
	private final int offset;
	DetailLayoutListener(ShopGoodsDetail shopGoodsDetail, int i) {
		this.detail = shopGoodsDetail;
		this.offset = i;
	}
	
	@Override
	public void onGlobalLayout() {
		LogUtil.log("onGlobalLayout ??????????????");
		int[] location = new int[2];
		detail.unUpButton.getLocationOnScreen(location);//获取在屏幕上的绝对坐标 
		
		LogUtil.log("onGlobalLayout2 position x = "+location[0]+" y = "+location[1]);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) detail.firstTipText.getLayoutParams();
		LogUtil.log("onGlobalLayout2 textFirst w = "+detail.firstTipText.getWidth()+" h = "+detail.firstTipText.getHeight());
		
		// Screen coordinates are used as margins, so this holds only when the parent starts at the
		// screen origin. E.g. a button at (500, 900), a tip of 200×60 and offset 10 give margins
		// 300 and 830.
		int left = location[0] - detail.firstTipText.getWidth();
		int top = location[1] - detail.firstTipText.getHeight() - offset;
		// Setting params triggers another layout and so calls this listener again; they are set
		// only when the margins change, so the pass that follows finds the tip placed.
		if (params.leftMargin != left || params.topMargin != top) {
			params.leftMargin = left;
			params.topMargin = top;
			detail.firstTipText.setLayoutParams(params);
		}
	}
}
