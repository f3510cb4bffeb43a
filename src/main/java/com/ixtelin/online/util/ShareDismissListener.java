/*
 * Dismiss button of the popup from showSharePopup; it closes the popup without calling the
 * caller's share listener.
 */
package com.ixtelin.online.util;

import android.view.View;

import com.ixtelin.online.widget.AlertDialogHelper;

class ShareDismissListener implements View.OnClickListener{
	private final AlertDialogHelper popup;
	
	ShareDismissListener(AlertDialogHelper popup) {
		this.popup = popup;
	}

	@Override
	public void onClick(View v) {
		popup.dismiss();
	}
}
