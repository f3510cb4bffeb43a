package com.ixtelin.online.util;

import android.os.Handler;
import android.os.Message;

/**
 * A screen's handler: each message goes through the screen's MessageFilter hooks in order,
 * isCancelable, filterMessage, shouldHandle, and the first that returns true ends it; otherwise
 * it reaches dispatchMessage.
 */
public class MainHandler extends Handler {

	private final MessageFilter filter;

	/**
	 * filter must not be null: every message goes through it unchecked.
	 */
	public MainHandler(MessageFilter filter) {
		this.filter = filter;
	}

	@Override
	public void handleMessage(Message msg) {
		// Short-circuits, so once a hook returns true the later hooks are not asked; their order
		// matters.
		if (filter.isCancelable(msg) || filter.filterMessage(msg) || filter.shouldHandle(msg)) {
			return;
		}
		filter.dispatchMessage(msg);
	}
}
