package com.alibaba.mobileim.fundamental.widget;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The IM screens' alert dialogs (menus, confirmations).
 */
public class WxAlertDialog {

	/**
	 * Adds nothing to the platform builder; its dialogs are plain AlertDialogs.
	 */
	public static class Builder extends AlertDialog.Builder {

		public Builder(Context context) {
			super(context);
		}
	}
}
