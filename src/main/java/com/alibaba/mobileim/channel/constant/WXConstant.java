package com.alibaba.mobileim.channel.constant;

public class WXConstant {

	/**
	 * Application ids a channel is prepared with.
	 */
	public static class APPID {
		public static final int APPID_OPENIM = 8;
	}
}
