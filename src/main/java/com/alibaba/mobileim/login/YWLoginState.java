package com.alibaba.mobileim.login;

/**
 * Where the IM account's login stands.
 */
public enum YWLoginState {
	/**
	 * logining is the state while a login is under way.
	 */
	idle, logining, success, fail
}
