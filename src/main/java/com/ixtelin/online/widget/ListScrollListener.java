/*
 * Shows the list's fadeView once the user scrolls past the top rows and hides it near the top.
 * Each scroll callback compares fadeView's visibility with what the position calls for. If they
 * differ, it starts a 200 ms alpha animation whose listener sets the final visibility.
 */
package com.ixtelin.online.widget;

import android.view.View;
import android.widget.AbsListView;

import com.nineoldandroids.animation.ObjectAnimator;

class ListScrollListener implements AbsListView.OnScrollListener {
	final MyPullToRefreshListView listView;

	ListScrollListener(MyPullToRefreshListView listView) {
		this.listView = listView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (null == listView.fadeView)
			return;
		// Indexes count from 0, so the view is wanted from the third item on: firstVisibleItem 2
		// shows it, while 0 or 1 hides it.
		if (firstVisibleItem > 1) {
			if (listView.fadeView.getVisibility() != View.VISIBLE) {
				ObjectAnimator anim = ObjectAnimator.ofFloat(listView.fadeView, "alpha", new float[] { 0f, 1f });
				anim.setDuration(200);
				anim.start();
				anim.addListener(new ListFadeInListener(this));
			}
		} else {
			if (listView.fadeView.getVisibility() != View.GONE) {
				ObjectAnimator anim = ObjectAnimator.ofFloat(listView.fadeView, "alpha", new float[] { 1f, 0f });
				anim.setDuration(200);
				anim.start();
				anim.addListener(new ListFadeOutListener(this));
			}
		}
	}
}
