/*
 * Pull-to-refresh handler for the goods grid: pulling from the end keeps the loaded goods and
 * loads more, and any other pull empties the list before loading.
 */
package com.ixtelin.online;

import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ixtelin.online.util.LogUtil;

class GridRefreshListener implements PullToRefreshBase.OnRefreshListener<GridView> {

	final SearchDetails activity;
	GridRefreshListener(SearchDetails searchDetails) {
		this.activity = searchDetails;
	}

	@Override
	public void onRefresh(PullToRefreshBase<GridView> refreshView) {
		LogUtil.log("initPullScrollView END refreshView.getCurrentMode() = "+refreshView.getCurrentMode());
		if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
			LogUtil.log("initPullScrollView END??????");
		    //上拉加载更多
			activity.loadGoods(false);
		} else {
			//下拉刷新
			LogUtil.log("initPullScrollView start??????");
			// Both branches call loadGoods(false); clearing the list first is the only difference,
			// so the reload starts from an empty list.
			if (activity.goods != null) {
				activity.goods.clear();
			}
			activity.loadGoods(false);
		}		
	}

}
