package com.ixtelin.online;

import android.view.View;
import android.widget.EditText;

/**
 * Confirms the quantity chosen in the cart popup and adds that many items to the cart.
 */
class ConfirmQuantityListener implements View.OnClickListener {

	private final EditText quantityInput;

	ConfirmQuantityListener(ShopGoodsDetail detail,EditText quantityInput) {
		this.detail = detail;
		this.quantityInput = quantityInput;
	}

	@Override
	public void onClick(View view) {

		// Parsing comes first, so a non-numeric field returns before the popup is dismissed or
		// anything is added.
		int quantity;
		try {
			quantity = Integer.parseInt(this.quantityInput.getText().toString());
		} catch (NumberFormatException e) {
			return;
		}
		if (this.detail.cartPopup != null) {
			this.detail.cartPopup.dismiss();
		}
		this.detail.addToCart(quantity);
	}

	final ShopGoodsDetail detail;
}
