package com.ixtelin.online.widget;

import android.view.View;

class ListFadeInListener extends com.d.a.c_2 {

	final ListScrollListener scrollListener;

	ListFadeInListener(ListScrollListener scrollListener) {
		super();
		this.scrollListener = scrollListener;
	}

	@Override
	public void a(com.d.a.a_2 animation) {
		// Both callbacks set VISIBLE, so the view ends visible whichever one fires.
		scrollListener.listView.fadeView.setVisibility(View.VISIBLE);
	}

	@Override
	public void b(com.d.a.a_2 animation) {
		scrollListener.listView.fadeView.setVisibility(View.VISIBLE);
	}
}
