package com.ixtelin.online.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

/**
 * Pull-to-refresh grid that fades in a "go to top" view once the grid is scrolled past its first
 * rows (GridScrollListener).
 */
public class MyPullToRefreshGridView extends PullToRefreshGridView {

	View fadeView;

	public MyPullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The go-to-top view fades only after this call, which sets the grid's scroll listener.
	 */
	public void setGoTopView(View view) {
		fadeView = view;
		setOnScrollListener(new GridScrollListener(this));
	}

	/**
	 * Ends the pull-to-refresh indicator; call it once loading has finished.
	 */
	public void finishRefresh() {
		onRefreshComplete();
	}
}
