package com.ixtelin.online.widget.cardview;

import android.view.View;

import com.ixtelin.online.data.Subscribe;

/**
 * A card of the stack: its view, the shop it shows and that shop's place in the original list.
 */
public class PageItem {
	public final View view;
	public final Subscribe subscribe;
	/**
	 * Index in the original list: the deal count modulo the real size, or the plain count when no
	 * real size is set.
	 */
	public final int position;

	public PageItem(View view, Subscribe subscribe, int position) {
		this.view = view;
		this.subscribe = subscribe;
		this.position = position;
	}
}
