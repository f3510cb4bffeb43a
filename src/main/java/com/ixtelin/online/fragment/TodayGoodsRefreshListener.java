/*
 * Handles pulls on the today-goods grid. A pull from the end sets the fragment's lastId to the
 * last loaded item's id, to fetch the next page. Any other pull resets lastId to 0, to reload from
 * the start. Both load without the full loading layout.
 */
package com.ixtelin.online.fragment;

import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.ixtelin.online.util.LogUtil;

class TodayGoodsRefreshListener implements OnRefreshListener<GridView>{
	final TodayGoodsFragment fragment;
	
	TodayGoodsRefreshListener(TodayGoodsFragment fragment) {
		this.fragment = fragment;
	}
	

	@Override
	public void onRefresh(PullToRefreshBase<GridView> refreshView) {
		if(refreshView.getCurrentMode() == Mode.PULL_FROM_END) {
			LogUtil.info("initPullScrollView END??????");
			if(fragment.goods != null && fragment.goods.size() > 0){
				// Example: with 20 items loaded, lastId becomes the id of goods.get(19); with none
				// it stays 0, so the answer replaces the list instead of appending.
				fragment.lastId = fragment.goods.get(fragment.goods.size()-1).getId();
			}
			else{
				fragment.lastId = 0;
			}
			
			//加载数据
			fragment.loadGoods(false);
		}else{
			LogUtil.info("initPullScrollView start??????");
			fragment.lastId = 0;
			fragment.loadGoods(false);
		}
	}
	
}
