package com.alibaba.mobileim.channel.event;

/**
 * Receives the login events of a channel session, as MessageDispatcher hands them on.
 */
public interface ILoginListener {

	public void onConnecting();

	public void onNetworkReady();

	public void onLoginAddress(String address);

	public void onLoginInfo(String uid, String secret);

	public void onLoginSuccess(String userId, String nickName);

	/**
	 * @param code the server's refusal code, or a negative code when the server was not reached
	 */
	public void onLoginFail(int code);

	public void onStatus(int status, int arg1, int arg2);

	public void onKick(byte code);

	public void onForceDisconnect(byte code, String msg, String userId);

	public void onLogout();
}
