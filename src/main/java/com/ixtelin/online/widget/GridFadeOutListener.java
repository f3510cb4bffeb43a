package com.ixtelin.online.widget;

import android.view.View;

class GridFadeOutListener extends com.d.a.c_2 {
	final GridScrollListener scrollListener;

	GridFadeOutListener(GridScrollListener scrollListener) {
		super();
		this.scrollListener = scrollListener;
	}

	@Override
	public void a(com.d.a.a_2 animation) {
		// Both callbacks set GONE, so the view ends hidden whichever one fires.
		scrollListener.gridView.fadeView.setVisibility(View.GONE);
	}

	@Override
	public void b(com.d.a.a_2 animation) {
		scrollListener.gridView.fadeView.setVisibility(View.GONE);
	}
}
