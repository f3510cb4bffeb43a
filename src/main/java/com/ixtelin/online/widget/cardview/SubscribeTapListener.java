/*
 * On click, forwards the captured Subscribe to the container's subscribeListener and does nothing
 * while that listener is null; it behaves the same as SubscribeClickListener.
 */
package com.ixtelin.online.widget.cardview;

import android.view.View;

import com.ixtelin.online.data.Subscribe;

class SubscribeTapListener implements View.OnClickListener {
	final DiscoverContainerView containerView;
	
	private final Subscribe subscribe;

	SubscribeTapListener(DiscoverContainerView containerView, Subscribe subscribe) {
		this.containerView = containerView;
		this.subscribe = subscribe;
	}

	@Override
	public void onClick(View view) {
		if (containerView.subscribeListener != null) {
			containerView.subscribeListener.onSubscribeClick(this.subscribe);
		}
	}
}
