/*
 * Minus button of the cart-count dialog: it reads the quantity, treating blank text as 0, and
 * lowers it by one only while it is above 1. Otherwise it shows a minimum-count toast.
 */
package com.ixtelin.online.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ixtelin.online.R;

class CountDecreaseListener implements View.OnClickListener{
	private final EditText edtNum;
	private final Context context;
	
	CountDecreaseListener(EditText edtNum, Context context) {
		this.edtNum = edtNum;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		String number = edtNum.getText().toString();
		number = TextUtils.isEmpty(number) || number.trim().length()<=0 ? "0" : number;
		int num = Integer.parseInt(number);
		// Example: "3" becomes "2"; "1", or blank read as 0, stays unchanged and shows the toast.
		if(num>1)
			edtNum.setText((--num)+"");
		else
			ToastUtils.show(context, context.getString(R.string.toast_goods_numble_min_count));
	}
}
