/*
 * Static lookup from login failure codes to the texts shown to the user; it keeps no state.
 */
package com.alibaba.mobileim.login;

import com.alibaba.mobileim.channel.constant.ChannelConstants;
import com.alibaba.mobileim.channel.constant.EnumConstants;

/**
 * Texts of the codes a failed IM login reports.
 */
public class YWLoginCode {

	public static String getErrorDescription(int code) {
		switch (code) {
		// -2 shares the text of IMPAAS_LOGIN_TIMEOUT.
		case -2:
		case ChannelConstants.IMPAAS_LOGIN_TIMEOUT:
			return "登录超时，请稍后重试。";
		case EnumConstants.WXNetWorkStatus.s_pwd_error:
			return "密码错误。";
		case EnumConstants.WXNetWorkStatus.s_not_define:
			return "帐号不存在。";
		case ChannelConstants.IMPAAS_LOGIN_DISABLED:
			return "帐号已被禁用。";
		case ChannelConstants.IMPAAS_CHECK_NETWORK:
			return "网络不可用，请检查网络。";
		// Any other code, unknown ones included, gets the default text, so the result is never
		// null.
		default:
			return "登录失败，请稍后重试。";
		}
	}
}
