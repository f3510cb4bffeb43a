package com.ixtelin.online.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Pull-to-refresh list that fades in a "go to top" view once the list is scrolled past its first
 * rows (ListScrollListener).
 */
public class MyPullToRefreshListView extends PullToRefreshListView {

	View fadeView;

	public MyPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The go-to-top view fades only after this call, which sets the list's scroll listener.
	 */
	public void setGoTopView(View view) {
		fadeView = view;
		setOnScrollListener(new ListScrollListener(this));
	}
}
