/*
 * Runs the goods-name ticker for BargainCurrentFragment. Each 10086 message stops goodsNameView's
 * animation, then shows either the goods name or the minimum bargain price based on isShowName,
 * and flips that flag.
 */
package com.ixtelin.online.fragment;

import android.os.Handler;
import android.os.Message;

import com.ixtelin.online.util.LogUtil;

class BargainRefreshHandler extends Handler{
	
	final BargainCurrentFragment fragment;

	BargainRefreshHandler(BargainCurrentFragment fragment) {
		this.fragment = fragment;
	}
	

	@Override
	public void handleMessage(Message msg) 
	{
		super.handleMessage(msg);
		LogUtil.info("refreshHandler msg.what = "+msg.what);
		switch(msg.what)
		{
		case 10086:							
			fragment.goodsNameView.stopAnimation();
			if(fragment.goods!=null){
				if(fragment.isShowName){
					fragment.goodsNameView.setText(fragment.goods.getName());
				}else{
					fragment.goodsNameView.setText("砍价最低价格"+fragment.goods.getMin_price());
				}
				fragment.isShowName = !fragment.isShowName;
			}						
			// Re-posting without any condition keeps the loop going until onDestroy removes it;
			// while goods is null only the schedule continues.
			fragment.refreshHandler.sendEmptyMessageDelayed(10086,3000);						
			break;
		default:
			break;
		}					
	}

}
