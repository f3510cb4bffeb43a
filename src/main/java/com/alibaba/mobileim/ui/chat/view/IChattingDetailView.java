package com.alibaba.mobileim.ui.chat.view;

/**
 * The chat screen as its presenter reaches it.
 */
public interface IChattingDetailView {

	/** A message sent (msgId of cvsId) waits until the user passes the check code of sessionId. */
	void onNeedAuthCheck(long msgId, String cvsId, String sessionId);

	void hidKeyBoard();
}
