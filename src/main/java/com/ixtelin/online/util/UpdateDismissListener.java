/*
 * Cancel button of the update-version dialog; it only dismisses the dialog, so the
 * OnConfirmListener does not run.
 */
package com.ixtelin.online.util;

import android.app.Dialog;
import android.view.View;

class UpdateDismissListener implements View.OnClickListener{
	private final Dialog dialog;
	
	UpdateDismissListener(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
