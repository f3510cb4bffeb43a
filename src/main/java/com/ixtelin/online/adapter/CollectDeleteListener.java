/*
 * Click handler for a favourites row's delete button. It passes the row position captured at bind
 * time to the activity's confirmDelete.
 */
package com.ixtelin.online.adapter;

import android.view.View;

class CollectDeleteListener implements View.OnClickListener {
	final CollectAdapter adapter;
	private final int position;

	CollectDeleteListener(CollectAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		adapter.collectActivity.confirmDelete(position);
	}
}
