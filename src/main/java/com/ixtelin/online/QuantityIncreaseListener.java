/*
 * Increments the integer in the quantity field by one on each click. Empty or blank text counts as
 * 0, so a blank field becomes "1".
 */
package com.ixtelin.online;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

class QuantityIncreaseListener implements View.OnClickListener {

	private final EditText quantityInput;

	QuantityIncreaseListener(ShopGoodsDetail detail, EditText quantityInput) {
		this.detail = detail;
		this.quantityInput = quantityInput;
	}

	@Override
	public void onClick(View view) {

		String ss = this.quantityInput.getText().toString();
		// Only empty or blank text is replaced by "0". Any other text is parsed untrimmed, so it
		// has to be a plain integer with no surrounding spaces.
		int operateId = Integer
				.parseInt(((TextUtils.isEmpty(ss)) || (ss.trim().length() <= 0)) ? "0"
						: ss);
		this.quantityInput.setText(String.valueOf(operateId + 1));

	}

	final ShopGoodsDetail detail;
}
