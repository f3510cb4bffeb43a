/*
 * Routes pull-to-refresh gestures on HomeFragment2's list. A pull from the end loads the next page
 * through loadMoreGoods. Any other pull reloads the whole home payload without showing the loading
 * layout.
 */
package com.ixtelin.online.fragment;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.ixtelin.online.util.LogUtil;

class PullRefreshListener2 implements OnRefreshListener<ListView> {

    final HomeFragment2 fragment;

    PullRefreshListener2(HomeFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
    	if (refreshView.getCurrentMode() == Mode.PULL_FROM_END) {
    		LogUtil.info("initPullScrollView END??????");
    		fragment.loadMoreGoods();
    		// Returning here keeps a pull from the end from also reloading the home data.
    		return;
    	}
        LogUtil.info("initPullScrollView start??????");
        fragment.loadHomeData(false);
    }
}
