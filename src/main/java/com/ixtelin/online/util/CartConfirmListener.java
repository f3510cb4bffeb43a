/*
 * Confirm button of the cart-count dialog: it passes the edit field's current text to the
 * OnResultListener as a successful result, then dismisses the dialog.
 */
package com.ixtelin.online.util;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.ixtelin.online.util.DialogHelper.OnResultListener;

class CartConfirmListener implements View.OnClickListener{
	private final OnResultListener onResultListener;
	private final EditText edtNum;
	private final Dialog dialog;

	CartConfirmListener(OnResultListener onResultListener,
			EditText edtNum, Dialog dialog) {
		this.onResultListener = onResultListener;
		this.edtNum = edtNum;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The text is passed unparsed, so it can be empty if the user cleared the field.
		onResultListener.onResult(true, edtNum.getText().toString());
		dialog.dismiss();
	}
}
