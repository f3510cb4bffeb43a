/*
 * Handles the version-check reply: JSONUtils parses the body into a MsgBean whose type comes from
 * VersionTypeToken. When the code is "0", the VersionInfo's name and code go to isNewerVersion,
 * and the answer chooses between onUpdateAvailable and onNoUpdate on the manager's listener. Any
 * other code shows a toast with the message followed by the code, and a null response shows the
 * busy toast.
 */
package com.ixtelin.online.update;

import android.content.Context;

import com.ixtelin.online.R;
import com.ixtelin.online.data.VersionInfo;
import com.ixtelin.online.util.LogUtil;
import com.ixtelin.online.util.ToastUtils;
import com.ixtelin.service.util.JSONUtils;
import com.ixtelin.service.util.MsgBean;

class VersionCallback extends com.c.a.e.a.RequestCallBack<String> {
	final UpdateManager checker;
	private final Context context;

	VersionCallback(UpdateManager updateManager, Context context) {
		checker = updateManager;
		this.context = context;
	}

	@Override
	public void a(com.c.a.e.e<String> responseInfo) {
		LogUtil.info("http onSuccess responseInfo: " + responseInfo);
		if (null != responseInfo) {
			String body = responseInfo.a;
			LogUtil.info("http onSuccess body: " + body);
			MsgBean result = JSONUtils.fromJson(body, new VersionTypeToken(this));
			// A null parse result or a null VersionInfo ends the handling with no listener call
			// and no toast.
			if (null != result) {
				if ("0".equals(result.getCode())) {
					VersionInfo versionInfo = (VersionInfo) result.getResult();
					if (versionInfo != null) {
						String name = versionInfo.getName();
						int code = versionInfo.getCode();
						if (checker.isNewerVersion(name, code)) {
							checker.listener.onUpdateAvailable(versionInfo);
						} else {
							checker.listener.onNoUpdate();
						}
					}
				} else {
					// 服务器出错误了
					ToastUtils.show(context, result.getMsg() + result.getCode());
				}
			}

		} else {
			ToastUtils.show(context, context.getString(R.string.toast_http_busy));
		}
	}

	@Override
	public void a(com.c.a.d.c_2 error, String msg) {

	}
}
