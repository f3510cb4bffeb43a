package com.ixtelin.online;

import android.view.View;
import android.widget.EditText;

/**
 * Click handler that lowers the quantity by one but never below 1.
 */
class QuantityDecreaseListener implements View.OnClickListener {

	private final EditText quantityInput;

	QuantityDecreaseListener(ShopGoodsDetail detail, EditText quantityInput) {
		this.detail = detail;
		this.quantityInput = quantityInput;
	}

	@Override
	public void onClick(View view) {

		// The field must hold an integer here; a blank field counts as zero.
		String text = this.quantityInput.getText().toString().trim();
		int quantity = text.isEmpty() ? 0 : Integer.parseInt(text);
		if (quantity > 1) {
			this.quantityInput.setText(String.valueOf(--quantity));
		}
	}

	final ShopGoodsDetail detail;

}
