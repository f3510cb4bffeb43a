package com.alibaba.mobileim.login;

/**
 * Hears the IM connection of an account: a disconnect with its code (0 is a normal logout) and the
 * reconnects after it.
 */
public interface IYWConnectionListener {

	void onDisconnect(int code, String info);

	/**
	 * Each try to connect again after a disconnect; onReConnected tells when it is back.
	 */
	void onReConnecting();

	void onReConnected();

	/** Each change of the connection, with the channel's network status. */
	default void onStateChange(YWConnectionState state, int status) {
	}
}
