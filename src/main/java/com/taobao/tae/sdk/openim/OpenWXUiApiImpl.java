package com.taobao.tae.sdk.openim;

import android.content.Intent;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.ui.chat.ChattingActivity;
import com.alibaba.mobileim.ui.chat.presenter.ChattingDetailPresenter;
import com.taobao.tae.sdk.api.IOpenWxUiApi;

/**
 * The IM UI API the IM plug-in registers with the SDK, for the app key it was started with.
 */
public class OpenWXUiApiImpl implements IOpenWxUiApi {
	private final String appKey;

	public OpenWXUiApiImpl(String appKey) {
		this.appKey = appKey;
	}

	@Override
	public Intent getChattingActivityIntent(String userId) {
		// The context is the Application, not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed to
		// start the chat. P2P opens a one-to-one chat with userId.
		return new Intent(YWChannel.getApplication(), ChattingActivity.class)
				.putExtra(ChattingDetailPresenter.EXTRA_USERID, userId)
				.putExtra(ChattingDetailPresenter.EXTRA_APPKEY, appKey)
				.putExtra(ChattingDetailPresenter.EXTRA_CVS_TYPE, YWConversationType.P2P.getValue())
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}
}
