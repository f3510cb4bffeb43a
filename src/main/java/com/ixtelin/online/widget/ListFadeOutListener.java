package com.ixtelin.online.widget;

import android.view.View;

class ListFadeOutListener extends com.d.a.c_2 {
	final ListScrollListener scrollListener;

	ListFadeOutListener(ListScrollListener scrollListener) {
		super();
		this.scrollListener = scrollListener;
	}

	@Override
	public void a(com.d.a.a_2 animation) {
		// Both callbacks set GONE, so the view ends hidden whichever one fires.
		scrollListener.listView.fadeView.setVisibility(View.GONE);
	}

	@Override
	public void b(com.d.a.a_2 animation) {
		scrollListener.listView.fadeView.setVisibility(View.GONE);
	}
}
