package com.alibaba.mobileim.channel;

import com.alibaba.mobileim.channel.constant.WXType;

/**
 * What an account logs in with: a password, or a token of the kind pwdType says.
 */
public class LoginParam {
	private String password;
	private String token;
	private String loginUuid;
	/**
	 * A new LoginParam is a password login until pwdType is set.
	 */
	private WXType.WXPwdType pwdType = WXType.WXPwdType.password;

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/** The install's login id, the same on every login. */
	public String getLoginUuid() {
		return loginUuid;
	}

	public void setLoginUuid(String loginUuid) {
		this.loginUuid = loginUuid;
	}

	public WXType.WXPwdType getPwdType() {
		return pwdType;
	}

	public void setPwdType(WXType.WXPwdType pwdType) {
		this.pwdType = pwdType;
	}
}
