/*
 * Animation listener for GridScrollListener's fade-in. Whether the animation ends or is cancelled,
 * the grid's fadeView becomes VISIBLE, so the visibility check in onScroll treats the fade-in as
 * done.
 */
package com.ixtelin.online.widget;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

class GridFadeInListener extends AnimatorListenerAdapter {

	final GridScrollListener scrollListener;

	GridFadeInListener(GridScrollListener scrollListener) {
		super();
		this.scrollListener = scrollListener;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		scrollListener.gridView.fadeView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		scrollListener.gridView.fadeView.setVisibility(View.VISIBLE);
	}
}
