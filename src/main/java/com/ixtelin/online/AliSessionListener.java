/*
 * Logs every Alibaba session state change, printing one message when the new session is present
 * and another when it is null.
 */
package com.ixtelin.online;

import com.alibaba.sdk.android.session.SessionListener;
import com.alibaba.sdk.android.session.model.Session;

class AliSessionListener implements SessionListener {

	AliSessionListener(AliInitCallback parent) {
		this.parent = parent;
	}

	@Override
	public void onStateChanged(Session session) {
		if (session != null) {
			System.out.println("initAliBaBaSDK alibaba ------");
		} else {
			System.out.println("initAliBaBaSDK session is null");
		}
	}

	final AliInitCallback parent;
}
