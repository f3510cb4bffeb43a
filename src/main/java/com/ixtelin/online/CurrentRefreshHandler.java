/*
 * Cycles the goodsName text on the bargain screen. Each message whose what is 10086 animates the
 * view. When goods is set, the text shows either the name or a fixed prefix plus min_price, chosen
 * by isShowName, and the flag is then flipped. The handler finally reposts the same message.
 */
package com.ixtelin.online;

import android.os.Handler;
import android.os.Message;

import com.ixtelin.online.util.LogUtil;

class CurrentRefreshHandler extends Handler {

	CurrentRefreshHandler(BargainCurrent activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		LogUtil.info("refreshHandler msg.what = " + msg.what);
		switch (msg.what) {
		case 10086:
			this.activity.goodsName.animateChange();
			if (this.activity.goods != null) {
				// alternate between the goods name and its lowest price
				if (this.activity.isShowName) {
					this.activity.goodsName.setText(this.activity.goods
							.getName());
				} else {
					this.activity.goodsName.setText("砍价最低价格"
							+ this.activity.goods.getMin_price());
				}
				this.activity.isShowName = (!this.activity.isShowName);
			}
			// The repost happens even while goods is null, so one message keeps the cycle going
			// every 3000 ms. Goods text appears on the first tick after goods is set.
			this.activity.refreshHandler.sendEmptyMessageDelayed(10086, 3000L);
		}
	}

	final BargainCurrent activity;

}
