/*
 * Closes the bottom popup from showBottomDialog when its cancel view is tapped, without calling
 * any result listener.
 */
package com.ixtelin.online.util;

import android.view.View;

import com.ixtelin.online.widget.AlertDialogHelper;

class BottomCancelListener implements View.OnClickListener{
	private final AlertDialogHelper popup;

	BottomCancelListener(AlertDialogHelper popup) {
		this.popup = popup;
	}

	@Override
	public void onClick(View v) {
		popup.dismiss();
	}
}
