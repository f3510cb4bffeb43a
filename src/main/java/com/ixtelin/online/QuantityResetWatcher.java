/*
 * Stops the quantity field from being left empty: whenever an edit leaves the text empty, the
 * watcher writes "1" back.
 */
package com.ixtelin.online;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

class QuantityResetWatcher implements TextWatcher {

	private final EditText quantityInput;

	QuantityResetWatcher(ShopGoodsDetail detail,EditText quantityInput) {
		this.detail = detail;
		this.quantityInput = quantityInput;
	}

	@Override
	public void afterTextChanged(Editable editable) {

		// Only zero-length text triggers the reset. Whitespace-only text such as " " has length 1
		// and is left as it is. Once "1" is set, a later call finds non-empty text and does
		// nothing.
		if ((editable == null) || (editable.toString().length() <= 0)) {
			this.quantityInput.setText("1");
		}
	}

	@Override
	public void beforeTextChanged(CharSequence sequence,
			int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence sequence, int start,
			int before, int count) {
	}

	final ShopGoodsDetail detail;
}
