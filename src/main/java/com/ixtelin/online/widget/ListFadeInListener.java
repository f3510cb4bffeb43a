/*
 * Animation listener for ListScrollListener's fade-in. Whether the animation ends or is cancelled,
 * the list's fadeView becomes VISIBLE, so the visibility check in onScroll treats the fade-in as
 * done.
 */
package com.ixtelin.online.widget;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

class ListFadeInListener extends AnimatorListenerAdapter {

	final ListScrollListener scrollListener;

	ListFadeInListener(ListScrollListener scrollListener) {
		super();
		this.scrollListener = scrollListener;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		scrollListener.listView.fadeView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		scrollListener.listView.fadeView.setVisibility(View.VISIBLE);
	}
}
