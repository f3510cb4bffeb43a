/*
 * Handles the result of Alibaba SDK initialization. On failure it prints the error code and
 * message. On success it registers an AliSessionListener with the SDK's LoginService, so session
 * changes are reported only after a successful init.
 */
package com.ixtelin.online;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.login.LoginService;

class AliInitCallback implements InitResultCallback {

	AliInitCallback(YoumeApplication application) {
		this.application = application;
	}

	@Override
	public void onFailure(int code, String message) {
		System.out.println("initAliBaBaSDK alibaba  code = " + code
				+ ", msg = " + message);
	}

	@Override
	public void onSuccess() {
		
		System.out.println("initAliBaBaSDK 初始化成功 ------");
		AlibabaSDK.getService(LoginService.class).setSessionListener(
				new AliSessionListener(AliInitCallback.this));
	}

	final YoumeApplication application;
}
