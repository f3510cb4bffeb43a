package com.ixtelin.online.util;

import android.os.Message;

/**
 * Hooks for screening and dispatching a Message; what each return value means is left to
 * implementers.
 */
public interface MessageFilter {

	public boolean isCancelable(Message message);

	public void dispatchMessage(Message message);

	public boolean shouldHandle(Message message);

	/**
	 * Filter message.
	 * 
	 * @param msg
	 *            the message under dispatching.
	 */
	public boolean filterMessage(final Message msg);
}
