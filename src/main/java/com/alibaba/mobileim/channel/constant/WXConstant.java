package com.alibaba.mobileim.channel.constant;

/**
 * Codes and ids of the channel protocol.
 */
public class WXConstant {

	/** Code of a message the server holds until its sender passes a check code. */
	public static final int NEED_CHECK_CODE = 51008;

	/**
	 * Application ids a channel is prepared with.
	 */
	public static class APPID {
		public static final int APPID_OPENIM = 8;
	}
}
