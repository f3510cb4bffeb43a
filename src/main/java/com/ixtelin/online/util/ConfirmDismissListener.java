/*
 * Confirm button of showConfirmDialog: it dismisses the dialog first and then calls the
 * OnConfirmListener, so the callback runs with the dialog already closed.
 */
package com.ixtelin.online.util;

import android.app.Dialog;
import android.view.View;

import com.ixtelin.online.util.DialogHelper.OnConfirmListener;

class ConfirmDismissListener implements View.OnClickListener{
	private final Dialog dialog;
	private final OnConfirmListener onConfirmListener;
	
	ConfirmDismissListener(Dialog dialog,
			OnConfirmListener onConfirmListener) {
		this.dialog = dialog;
		this.onConfirmListener = onConfirmListener;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		onConfirmListener.onConfirm();
	}
}
