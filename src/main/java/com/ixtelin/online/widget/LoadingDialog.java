/*
 * Progress dialog with a custom layout: the static helpers create, configure and show it, and
 * onCreate inflates the spinner and message views. Setters called before onCreate find spinner
 * still null. setMessage and showMessageOnly then keep their text in pendingMessage, which
 * onCreate applies once the views exist, while setIcon and hideSpinner do nothing.
 */
package com.ixtelin.online.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtelin.online.R;

public class LoadingDialog extends Dialog {

	private ImageView spinner;
	private TextView messageView;
	private CharSequence pendingMessage;

	/**
	 * 默认为确定主题
	 * 
	 * @param context
	 */
	public LoadingDialog(Context context) {
		// Every instance is built with the progress dialog theme.
		this(context, R.style.Theme_Dialog_Progress);
	}

	private LoadingDialog(Context context, int theme) {
		super(context, R.style.Theme_Dialog_Progress);
	}

	/**
	 * 显示对话框
	 * 
	 * @param context
	 *            上下文
	 * @param cancelable
	 *            是否可取消
	 * @return 进度对话框
	 */
	public static LoadingDialog show(Context context, boolean cancelable) {

		return showWithMessage(context, cancelable, null, null);

	}

	public static LoadingDialog showWithMessage(Context context, boolean cancelable,
			CharSequence message, DialogInterface.OnCancelListener onCancelListener) {
		LoadingDialog loadingDialog = new LoadingDialog(context);
		// Called before show, so the message goes to pendingMessage; null leaves the message view
		// as laid out.
		loadingDialog.setMessage(message);
		loadingDialog.setCancelable(cancelable);
		loadingDialog.setOnCancelListener(onCancelListener);

		loadingDialog.show();
		return loadingDialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Window features must be requested before setContentView, so this call comes first.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(R.drawable.none);

		View customView = inflater.inflate(R.layout.my_progress_dialog, null, false);

		// The progress image's drawable must be an AnimationDrawable, or the cast below throws
		// ClassCastException.
		spinner = (ImageView) customView.findViewById(R.id.progress);
		((AnimationDrawable) spinner.getDrawable()).start();
		messageView = (TextView) customView.findViewById(R.id.p_message);
		getWindow().setContentView(customView);
		if (pendingMessage != null) {
			setMessage(pendingMessage);
		}
		super.onCreate(savedInstanceState);
	}

	public void hideSpinner() {
		if (spinner != null) {
			spinner.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the message to display in the dialog
	 */
	public void setMessage(CharSequence message) {
		// spinner is set only in onCreate, so it tells whether the views exist yet.
		if (spinner != null) {
			if (messageView.getVisibility() == View.GONE) {
				messageView.setVisibility(View.VISIBLE);
			}
			messageView.setText(message);
		} else {
			pendingMessage = message;
		}
	}

	public void showMessageOnly(CharSequence message) {
		if (spinner != null) {
			spinner.setVisibility(View.GONE);
			if (messageView.getVisibility() == View.GONE) {
				messageView.setVisibility(View.VISIBLE);
			}
			messageView.setText(message);
		} else {
			// Before onCreate this only stores the text, the same as setMessage.
			pendingMessage = message;
		}
	}

	/**
	 * Hides the progress animation and shows the icon above the message
	 * 
	 */
	public void setIcon(Drawable icon) {
		// Before onCreate the icon is dropped, since nothing stores it.
		if (spinner != null) {
			spinner.setVisibility(View.GONE);
			messageView.setCompoundDrawablePadding(12);
			messageView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		}
	}

}
