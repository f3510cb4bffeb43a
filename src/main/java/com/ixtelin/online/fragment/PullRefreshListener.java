package com.ixtelin.online.fragment;

import android.widget.GridView;

import com.ixtelin.online.util.LogUtil;

/**
 * Pull listener for the grid. Pulling from the end pages on from the id of the last item, and any
 * other pull reloads from 0.
 */
class PullRefreshListener implements com.handmark.pulltorefresh.library.f.e<GridView> {

	final CategoryFragment fragment;
	
	PullRefreshListener(CategoryFragment categoryFragment) {
		fragment = categoryFragment;
	}

	// called when the grid is pulled to refresh
	@Override
	public void a(
			com.handmark.pulltorefresh.library.f<GridView> refreshView) {
		if (refreshView.getCurrentMode() == com.handmark.pulltorefresh.library.f.b_2.PULL_FROM_END) {
			LogUtil.info("initPullScrollView END??????");

			if (fragment.goodsList != null && fragment.goodsList.size() > 0) {
				// For example, if the last loaded item has id 57, the next request asks for items
				// after 57.
				fragment.lastId = fragment.goodsList.get(fragment.goodsList.size() - 1).getId();
			}else {
				fragment.lastId=0;
			}
			fragment.requestGoods(false);

		} else {
			LogUtil.info( "initPullScrollView start??????");
			fragment.lastId = 0;
			fragment.requestGoods(false);
		}
	}

}
