/*
 * Cancel button of the cart-count dialog; it only dismisses the dialog and reports nothing to the
 * caller.
 */
package com.ixtelin.online.util;

import android.app.Dialog;
import android.view.View;

class CartDismissListener implements View.OnClickListener{
	private final Dialog dialog;

	CartDismissListener(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
