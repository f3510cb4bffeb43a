package com.ixtelin.online;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.ixtelin.online.util.ToastUtils;
import com.ixtelin.service.util.HttpUtilsHelp;

/**
 * 
 *  <p> 找回密码页面</p> 
 */
public class FindBackPsd extends ResetPasswordActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_back_psd);
		setTitleWithLeftIcon(getString(R.string.find_back_psd), R.drawable.icon_nav_back);
		// Request id for the verification-code request made by the parent. It stays distinct from
		// 4100, which this class treats as a successful password reset.
		getCodeRequestId = 4101;
		bindViews();
	}
	
	@Override
	protected void onHttpSuccess(int receiveId, Object userData, String response) {
		super.onHttpSuccess(receiveId, userData, response);
		// Only the reset reply is handled here; every id is passed to the parent first.
		if (receiveId == 4100) {
			dismissDialog();
			ToastUtils.show(this, this.getString(R.string.toast_retrieve_psd_success));
			finish();
		}
	}
	
	@Override
	protected void onAddImage() {
		// The parent's step after a passed code check runs first, then the reset request is sent
		// with the mobile and password fields held by the parent.
		super.onAddImage();
		submitNext();
	}
	
	private void submitNext() {
		showNonCancelableDialog(null);
		new HttpUtilsHelp(this).findPwd(mobile, password, new ResponseCallback(4100));
	}
}
