package com.ixtelin.online.fragment;

import android.content.Intent;

import com.ixtelin.online.LifeShopDetails;
import com.ixtelin.online.data.Subscribe;
import com.ixtelin.online.widget.cardview.DiscoverContainerView;

/**
 * A tapped shop card opens its detail page, with the card's Subscribe under "content".
 */
class LohasContainerListener implements DiscoverContainerView.ContainerInterface {
	final LohasFragment fragment;

	LohasContainerListener(LohasFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSubscribeClick(Subscribe subscribe) {
		// The intent is built on fragment.activity, which must be set when a card is tapped.
		Intent intent = new Intent(fragment.activity, LifeShopDetails.class);
		// The detail page reads the Subscribe from this "content" extra.
		intent.putExtra("content", subscribe);
		fragment.startActivity(intent);
	}
}
