/*
 * Animation listener for ListScrollListener's fade-out. Whether the animation ends or is
 * cancelled, the list's fadeView becomes GONE, so the visibility check in onScroll treats the
 * fade-out as done.
 */
package com.ixtelin.online.widget;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

class ListFadeOutListener extends AnimatorListenerAdapter {
	final ListScrollListener scrollListener;

	ListFadeOutListener(ListScrollListener scrollListener) {
		super();
		this.scrollListener = scrollListener;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		scrollListener.listView.fadeView.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		scrollListener.listView.fadeView.setVisibility(View.GONE);
	}
}
