package com.ixtelin.online.widget;

import android.view.View;

class GridFadeInListener extends com.d.a.c_2 {

	final GridScrollListener scrollListener;

	GridFadeInListener(GridScrollListener scrollListener) {
		super();
		this.scrollListener = scrollListener;
	}

	@Override
	public void a(com.d.a.a_2 animation) {
		// Both callbacks set VISIBLE, so the view ends visible whichever one fires.
		scrollListener.gridView.fadeView.setVisibility(View.VISIBLE);
	}

	@Override
	public void b(com.d.a.a_2 animation) {
		scrollListener.gridView.fadeView.setVisibility(View.VISIBLE);
	}
}
