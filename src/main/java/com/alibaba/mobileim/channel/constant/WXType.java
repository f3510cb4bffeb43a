/*
 * Groups the channel's state and code enums; the valued ones pair each constant with the int code
 * read through getValue, not its ordinal.
 */
package com.alibaba.mobileim.channel.constant;

public class WXType {

	public enum WXInitState {
		idle, success
	}

	public enum WXLoginState {
		/**
		 * RequestDispatcher.login sets logining before asking the channel service to log in.
		 */
		idle, logining, success, fail
	}

	public enum WXEnvType {
		online, daily
	}

	public enum WXPwdType {
		password(0), token(1), ssoToken(2), openimToken(3), auth(4);

		private final int value;

		WXPwdType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Token kinds the IM server issues through the get-token command.
	 */
	public enum WXAppTokenType {
		/**
		 * RequestDispatcher.getAppToken sends getValue cast to a byte, so a value outside -128 to
		 * 127 would be truncated.
		 */
		cloudSync(1), webToken(2);

		private final int value;

		WXAppTokenType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Events the channel service reports: to IWXSysListener, and (login_result) to the account's
	 * channel callback.
	 */
	public enum WXSysEventType {
		service_state(0), net_state(1), login_result(2), account_change(3);

		private final int value;

		WXSysEventType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public enum WXTribeMsgType {
		image(1);

		private final int value;

		WXTribeMsgType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Mirrors the negative codes of EnumConstants.WXNetWorkStatus, the ones for a server that was
	 * not reached, by reading their values directly.
	 */
	public enum WXNetWorkStatus {
		net_error(EnumConstants.WXNetWorkStatus.net_error),
		net_looping(EnumConstants.WXNetWorkStatus.net_looping),
		net_try_next(EnumConstants.WXNetWorkStatus.net_try_next),
		net_user_logout(EnumConstants.WXNetWorkStatus.net_user_logout);

		private final int value;

		WXNetWorkStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public static class YWLoginCode {
		public static final int onForceDisconnect = 1;
	}
}
