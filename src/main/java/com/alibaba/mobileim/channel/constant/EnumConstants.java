package com.alibaba.mobileim.channel.constant;

/**
 * Code values shared by the channel and the IM server.
 */
public class EnumConstants {

	/**
	 * Login result codes: 0 is success, 1 to 128 are the server's refusals, negative codes mean
	 * the server was not reached.
	 */
	public static class WXNetWorkStatus {
		/**
		 * 0 is the only success code.
		 */
		public static final int s_online = 0;
		public static final int s_pwd_error = 1;
		public static final int s_forbidden = 2;
		public static final int s_new_token = 3;
		public static final int s_new_token_expired = 4;
		public static final int s_not_define = 5;
		public static final int user_conflict = 6;
		public static final int anti_spam = 7;
		public static final int anti_login = 8;
		public static final int app_antispam = 9;
		public static final int app_force_upgrade = 10;
		public static final int app_err = 11;
		public static final int sdk_param_err = 12;
		/**
		 * Also reported when a request's reply cannot be unpacked.
		 */
		public static final int protocol_err = 13;
		/**
		 * Also reported when the channel service is not bound or the session has no ego account.
		 */
		public static final int not_init_err = 14;
		public static final int net_samekit_err = 15;
		public static final int net_app_to_pc_err = 16;
		public static final int net_serv_kicked = 17;
		public static final int net_monitor_kicked = 18;
		public static final int net_error = -1;
		public static final int net_looping = -3;
		public static final int net_try_next = -4;
		public static final int net_user_logout = -5;
	}
}
