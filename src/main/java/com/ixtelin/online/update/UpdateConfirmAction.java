/*
 * When the dialog is confirmed, starts UpdateService with a "url" extra made by putting
 * SystemInfo.IMAGE_BASE_URL in front of the download path. The service only starts a download when
 * that extra key is present, so both names must match.
 */
package com.ixtelin.online.update;

import android.content.Intent;

import com.ixtelin.online.util.DialogHelper;
import com.ixtelin.service.util.SystemInfo;

class UpdateConfirmAction implements DialogHelper.OnConfirmListener {
	final UpdateManager checker;
	private final String downloadPath;

	UpdateConfirmAction(UpdateManager updateManager, String downloadPath) {
		checker = updateManager;
		this.downloadPath = downloadPath;
	}

	@Override
	public void onConfirm() {
		Intent intent = new Intent();
		intent.setClass(checker.context, UpdateService.class);
		intent.putExtra("url", SystemInfo.IMAGE_BASE_URL + downloadPath);
		checker.context.startService(intent);
		
	}
}
