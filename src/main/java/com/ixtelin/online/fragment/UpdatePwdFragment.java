/*
 * Reads the old and new passwords, checks them on the phone in a fixed order, and sends them with
 * the user's id through HttpUtilsHelp under request code 4119. When that code succeeds, it closes
 * the dialog, shows a toast and pops the back stack. Each check box switches its own field between
 * hidden and visible text.
 */
package com.ixtelin.online.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.ixtelin.online.R;
import com.ixtelin.online.util.ToastUtils;
import com.ixtelin.service.util.HttpUtilsHelp;

/**
 * 修改密码, shown inside SettingsActivity: the old and the new password (6 to 20 characters, not
 * the old one) go to the server; on success the settings screen comes back.
 */
public class UpdatePwdFragment extends BaseFragment2 implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;

	@Override
	protected String getTagName() {
		return null;
	}

	@Override
	protected void initArguments(Bundle savedInstanceState) {
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_modify_psd, null);
		oldPasswordEdit = (EditText) view.findViewById(R.id.edit_old_psd);
		newPasswordEdit = (EditText) view.findViewById(R.id.edit_new_psd);
		((CheckBox) view.findViewById(R.id.text_old_psd_show)).setOnCheckedChangeListener(this);
		((CheckBox) view.findViewById(R.id.text_new_psd_show)).setOnCheckedChangeListener(this);
		view.findViewById(R.id.btn_modify_psd).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		String oldPassword = oldPasswordEdit.getText().toString();
		String newPassword = newPasswordEdit.getText().toString();
		// Only the first failing check shows a toast, so an empty old password is reported even
		// when the new one is also too short.
		if (activity.isBlank(oldPassword)) {
			ToastUtils.show(activity, activity.getString(R.string.toast_input_old_psd));
		} else if (activity.isBlank(newPassword)) {
			ToastUtils.show(activity, activity.getString(R.string.toast_input_new_psd));
		} else if (newPassword.trim().length() < 6 || newPassword.trim().length() > 20) {
			ToastUtils.show(activity, activity.getString(R.string.toast_psd_is_illegal));
		} else if (oldPassword.equals(newPassword)) {
			ToastUtils.show(activity, activity.getString(R.string.toast_old_equal_new_psd));
		} else {
			// The dialog cannot be cancelled, so the screen stays blocked until it is dismissed.
			activity.showNonCancelableDialog(null);
			new HttpUtilsHelp(activity).updatePwd(activity.userId, oldPassword, newPassword,
					new HttpCallback(4119));
		}
	}

	@Override
	protected void onSuccess(int requestCode, Object dataTag, String body) {
		super.onSuccess(requestCode, dataTag, body);
		// 4119 matches the code given to HttpCallback in onClick; the super call runs first for
		// every code.
		if (requestCode == 4119) {
			activity.dismissDialog();
			ToastUtils.show(activity, activity.getString(R.string.toast_modify_psd_success));
			activity.getSupportFragmentManager().popBackStack();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		EditText edit = buttonView.getId() == R.id.text_old_psd_show ? oldPasswordEdit : newPasswordEdit;
		edit.setInputType(InputType.TYPE_CLASS_TEXT | (isChecked
				? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
		// Puts the cursor at the end of the text after the input type changes.
		edit.setSelection(edit.getText().length());
	}
}
