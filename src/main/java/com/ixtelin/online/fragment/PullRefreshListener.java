/*
 * Handles pulls on CategoryFragment's goods grid by setting the fragment's lastId and then
 * requesting goods without the loading layout.
 */
package com.ixtelin.online.fragment;

import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.ixtelin.online.util.LogUtil;

class PullRefreshListener implements OnRefreshListener<GridView> {

	final CategoryFragment fragment;
	
	PullRefreshListener(CategoryFragment categoryFragment) {
		fragment = categoryFragment;
	}

	// called when the grid is pulled to refresh
	@Override
	public void onRefresh(
			PullToRefreshBase<GridView> refreshView) {
		// A pull from the end pages after the last held goods: with a last id of 57, the request
		// is sent with 57. With no goods held it falls back to 0, which replaces the list. A pull
		// from the start always resets to 0 and reloads the first page.
		if (refreshView.getCurrentMode() == Mode.PULL_FROM_END) {
			LogUtil.info("initPullScrollView END??????");

			if (fragment.goodsList != null && fragment.goodsList.size() > 0) {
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
