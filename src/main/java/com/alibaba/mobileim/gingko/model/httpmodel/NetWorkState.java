package com.alibaba.mobileim.gingko.model.httpmodel;

import com.alibaba.mobileim.channel.util.WXUtil;

/**
 * The device's network as the IM SDK sees it.
 */
public class NetWorkState {

	/** True when there is no connected network. */
	public boolean isNetWorkNull() {
		return !WXUtil.checkNetAvailable();
	}
}
