/*
 * Cancel button of showConfirmDialog; it dismisses the dialog without calling the
 * OnConfirmListener.
 */
package com.ixtelin.online.util;

import android.app.Dialog;
import android.view.View;

/**取消或点击对话框时就直接消失*/
class DialogDismissListener implements View.OnClickListener{
	private final Dialog dialog;
	
	DialogDismissListener(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
