/*
 * Result handler for a conversation-removal request that only logs the outcome. It ignores
 * progress, and on error it records the code and info; no state changes and no further callback
 * follow.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;

class RemoveCvsCallback implements IWxCallback {

	final ConversationPresenter presenter;

	RemoveCvsCallback(ConversationPresenter presenter) {
		this.presenter = presenter;
	}

	public void onProgress(int progress) {
	}

	public void onSuccess(Object[] result) {
		WxLog.i(ConversationPresenter.TAG, "removeCVS rsp onSuccess");
	}

	public void onError(int code, String info) {
		WxLog.e(ConversationPresenter.TAG, new StringBuilder()
				.append("removeCVS rsp onError code=").append(code)
				.append(" info=").append(info).toString());
	}
}
