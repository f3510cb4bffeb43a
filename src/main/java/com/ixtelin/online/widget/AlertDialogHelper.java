/*
 * Builds a bottom-anchored Dialog around a caller-supplied view, using settings stored beforehand,
 * and shows it stretched to the display width. The setters only record values. createDialog and
 * createDialogWithTheme copy those values into a fresh Dialog, so a setting changed afterwards
 * does not affect a dialog already built. show() and dismiss() act on the most recently created
 * dialog, and show() must come after a create call.
 */
package com.ixtelin.online.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.ixtelin.online.R;

public class AlertDialogHelper {
	private Context context;
	private Dialog dialog;
	private DialogInterface.OnCancelListener cancelListener;
	private DialogInterface.OnDismissListener dismissListener;
	/**
	 * This flag and canceledOnTouchOutside both default to true and are read only when a dialog is
	 * created.
	 */
	private boolean cancelable = true;

	private boolean canceledOnTouchOutside = true;
	private LayoutInflater layoutInflater;

	/**
	 * This is the theme createDialog uses; createDialogWithTheme passes its own theme and leaves
	 * this field unchanged.
	 */
	private int themeResId = R.style.CCPAlertdialog;
	private WindowManager windowManager;
	private Object state;

	public AlertDialogHelper(Context context) {
		reset();
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
	}

	public DialogInterface.OnCancelListener getCancelListener() {
		return cancelListener;
	}

	public void setCancelListener(DialogInterface.OnCancelListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	public void setDismissListener(DialogInterface.OnDismissListener listener) {
		this.dismissListener = listener;
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public void setThemeResId(int themeResId) {
		this.themeResId = themeResId;
	}
	
	public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
		this.canceledOnTouchOutside = canceledOnTouchOutside;
	}	
	
	public Dialog createDialog(View root) {
		return createDialogWithTheme(root, themeResId);
	}

	public Dialog createDialogWithTheme(View root, int themeResId) {
		// Each call builds a new Dialog and replaces the stored reference; an earlier dialog is
		// not dismissed here.
		this.dialog = new Dialog(context, themeResId);
		this.dialog.getWindow().setSoftInputMode(18);
		root.setMinimumWidth(-1);
		
		 WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
		 wl.x = 0;
		 wl.y = -1000;
		 wl.gravity = Gravity.BOTTOM;
		 // Pushes the edited attributes to the dialog so its window sits at the bottom before the
		 // content is set.
		 dialog.onWindowAttributesChanged(wl);
		 dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		 dialog.setCancelable(cancelable);
		
		// Listeners are attached only when they have been set; with none, the dialog keeps its
		// default behavior.
		if (cancelListener != null) {
			this.dialog.setOnCancelListener(this.cancelListener);
		}

		if (dismissListener != null) {
			this.dialog.setOnDismissListener(dismissListener);
		}

		this.dialog.setContentView(root);
		return this.dialog;
	}

	public void show() {
		if (dialog == null) {
			throw new NullPointerException("this Dialog show is " + dialog);
		}
		
		dialog.show();
		
		 // The WindowManager is looked up once and then reused on later show() calls.
		 if (windowManager == null) {
			 windowManager =  (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
		 }
		 Display d = windowManager.getDefaultDisplay(); // 获取屏幕宽、高用  
		 WindowManager.LayoutParams l = dialog.getWindow().getAttributes();
		 // The width is set after show(), so it applies to the window now on screen and makes the
		 // dialog span the full display width.
		 l.width = d.getWidth();
		 dialog.getWindow().setAttributes(l);
	}

	public void reset() {
		this.state = null;
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}


}
