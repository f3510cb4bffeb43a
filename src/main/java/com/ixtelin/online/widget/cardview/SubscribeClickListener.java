/*
 * Click handler bound to one Subscribe item; it forwards that item to the container's
 * subscribeListener. The listener is read at click time, so a listener set after this handler was
 * created still receives the click, and nothing happens while it is null.
 */
package com.ixtelin.online.widget.cardview;

import android.view.View;

import com.ixtelin.online.data.Subscribe;

class SubscribeClickListener implements View.OnClickListener {
	final DiscoverContainerView containerView;

	private final Subscribe subscribe;

	SubscribeClickListener(DiscoverContainerView containerView,
                           Subscribe subscribe) {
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
