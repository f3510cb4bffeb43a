/*
 * Click handler for a picture cell's delete button. It removes the captured position from the
 * adapter's path list and redraws the grid.
 */
package com.ixtelin.online.adapter;

import android.view.View;

class PictureRemoveListener implements View.OnClickListener {
	final PicturePathAdapter adapter;
	private final int position;

	PictureRemoveListener(PicturePathAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// The size check skips the click when the list is null or has already shrunk below the
		// position, e.g. position 2 in a list that now has 2 paths.
		if (adapter.paths != null && adapter.paths.size() > position) {
			adapter.paths.remove(position);
			adapter.notifyDataSetChanged();
		}
	}
}
