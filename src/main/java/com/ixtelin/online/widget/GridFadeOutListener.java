/*
 * Animation listener for GridScrollListener's fade-out. Whether the animation ends or is
 * cancelled, the grid's fadeView becomes GONE, so the visibility check in onScroll treats the
 * fade-out as done.
 */
package com.ixtelin.online.widget;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

class GridFadeOutListener extends AnimatorListenerAdapter {
	final GridScrollListener scrollListener;

	GridFadeOutListener(GridScrollListener scrollListener) {
		super();
		this.scrollListener = scrollListener;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		scrollListener.gridView.fadeView.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		scrollListener.gridView.fadeView.setVisibility(View.GONE);
	}
}
