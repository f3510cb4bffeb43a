/*
 * Plus button of the cart-count dialog: it reads the quantity, treating blank or whitespace-only
 * text as 0, and writes back one more.
 */
package com.ixtelin.online.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

class CountIncreaseListener implements View.OnClickListener{
	private final EditText edtNum;
	
	CountIncreaseListener(EditText edtNum) {
		this.edtNum = edtNum;
	}

	@Override
	public void onClick(View v) {
		String number = edtNum.getText().toString();
		number = TextUtils.isEmpty(number) || number.trim().length()<=0 ? "0" : number;
		int num = Integer.parseInt(number);
		// Example: blank becomes "1" and "4" becomes "5"; no upper limit is applied.
		edtNum.setText((num+1)+"");
	}
}
