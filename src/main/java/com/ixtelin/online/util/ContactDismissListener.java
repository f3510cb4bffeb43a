/*
 * Close button of the dialog from showContactUsDialog; tapping it only dismisses that dialog.
 */
package com.ixtelin.online.util;

import android.app.Dialog;
import android.view.View;

class ContactDismissListener implements View.OnClickListener{
	private final Dialog dialog;
	
	ContactDismissListener(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
