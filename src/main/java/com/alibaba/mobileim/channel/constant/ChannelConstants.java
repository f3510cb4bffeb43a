package com.alibaba.mobileim.channel.constant;

/**
 * Error codes the IM login reports to its callers.
 */
public class ChannelConstants {
	/**
	 * These codes start at 1001, clear of the server's 0 to 128 and the negative network codes.
	 */
	public static final int IMPAAS_LOGIN_REFUSED = 1001;
	public static final int IMPAAS_LOGIN_DISABLED = 1002;
	public static final int IMPAAS_LOGIN_TIMEOUT = 1003;
	public static final int IMPAAS_CHECK_NETWORK = 1004;
}
