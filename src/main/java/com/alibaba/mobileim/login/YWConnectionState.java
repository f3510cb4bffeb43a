/*
 * States passed to IYWConnectionListener.onStateChange: idle or connecting.
 */
package com.alibaba.mobileim.login;

public enum YWConnectionState {
	IDLE, CONNECTING
}
