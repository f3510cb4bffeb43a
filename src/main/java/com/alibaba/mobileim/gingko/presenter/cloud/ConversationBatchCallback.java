/*
 * Declares a hook that applies one int-coded operation to a batch of conversations and reports the
 * outcome through an IWxCallback.
 */
package com.alibaba.mobileim.gingko.presenter.cloud;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWConversation;

import java.util.List;

public interface ConversationBatchCallback {
	public void batchOperate(int operate, List<YWConversation> conversations,
			IWxCallback callback);

}
