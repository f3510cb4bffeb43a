package com.alibaba.mobileim.channel;

import android.os.RemoteException;

import com.alibaba.mobileim.channel.constant.WXType.WXInitState;
import com.alibaba.mobileim.channel.constant.WXType.WXLoginState;
import com.alibaba.mobileim.channel.service.IEgoAccount;
import com.alibaba.mobileim.channel.service.IInetIO;
import com.alibaba.mobileim.channel.util.WxLog;

/**
 * One IM account on the channel: its login parameters and state, and its context in the channel
 * service, through which its requests go.
 */
public class ChannelSession {
	private static final String TAG = "ChannelSession";
	private static final String DEFAULT_PREFIX = "cnhhupan";

	private final String account;
	private final LoginParam loginParam = new LoginParam();
	private volatile String userId;
	private volatile IEgoAccount egoAccount;
	private volatile WXInitState initState = WXInitState.idle;
	private volatile WXLoginState loginState = WXLoginState.idle;
	private volatile boolean receiveWwPcOnline;
	private volatile boolean pushWwPcOnline;

	/**
	 * @param account the account name, with or without its site prefix
	 */
	public ChannelSession(String account) {
		this.account = account;
	}

	public String getAccount() {
		return account;
	}

	/** The account id with its site prefix ("cnhhupan" when the name has none). */
	public String getLoginId() {
		// Only names longer than 8 characters starting with "cn" count as already prefixed.
		// "cnhhupanbob" stays as it is, "bob" becomes "cnhhupanbob", and an 8-character name like
		// "cnabcdef" still gets the prefix.
		return account.length() > 8 && account.startsWith("cn") ? account : DEFAULT_PREFIX + account;
	}

	public String getAccountId() {
		return getLoginId();
	}

	/** The user id the server confirmed at login, or null before. */
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public LoginParam getLoginParam() {
		return loginParam;
	}

	/** The account's context in the channel service; null while the service is not bound. */
	public IEgoAccount getEgoAccount() {
		// Looked up lazily and cached. A null result or a failed lookup caches nothing, so the
		// next call tries again.
		if (egoAccount == null) {
			IInetIO service = IMChannel.getInetIO();
			if (service != null) {
				try {
					egoAccount = service.getEgoAccount(getLoginId());
				} catch (RemoteException e) {
					WxLog.w(TAG, e);
				}
			}
		}
		return egoAccount;
	}

	/** The account's cloud tokens and roaming state: its context in the channel service. */
	public IEgoAccount getCloudInfo() {
		return getEgoAccount();
	}

	/** Since when (seconds) the server keeps the account's messages; 0 when not known yet. */
	public long getCloudCacheTime() {
		IEgoAccount ego = getEgoAccount();
		try {
			// An unbound service and a failed remote call both give 0, so callers cannot tell them
			// from an unknown time.
			return ego == null ? 0 : ego.getCloudGetQStatBTime();
		} catch (RemoteException e) {
			return 0;
		}
	}

	/** The server's clock in milliseconds (the local clock before a login). */
	public long getServerTime() {
		IEgoAccount ego = getEgoAccount();
		try {
			// Falls back to the local clock both before binding and on a failed call, so callers
			// always get a usable time.
			return ego == null ? System.currentTimeMillis() : ego.getServerTime();
		} catch (RemoteException e) {
			return System.currentTimeMillis();
		}
	}

	/** The token of the last login, or null. */
	public String getToken() {
		IEgoAccount ego = getEgoAccount();
		try {
			// Null covers no context, no login and a failed remote call alike.
			return ego == null ? null : ego.getToken();
		} catch (RemoteException e) {
			return null;
		}
	}

	public WXInitState getInitState() {
		return initState;
	}

	public void setInitState(WXInitState initState) {
		this.initState = initState;
	}

	public WXLoginState getLoginState() {
		return loginState;
	}

	/**
	 * Package-private, so only classes of this package change the login state; RequestDispatcher
	 * sets logining when a login is sent.
	 */
	void setLoginState(WXLoginState loginState) {
		this.loginState = loginState;
	}

	public boolean isReceiveWwPcOnline() {
		return receiveWwPcOnline;
	}

	public void setReceiveWwPcOnline(boolean receiveWwPcOnline) {
		this.receiveWwPcOnline = receiveWwPcOnline;
	}

	public boolean isPushWwPcOnline() {
		return pushWwPcOnline;
	}

	public void setPushWwPcOnline(boolean pushWwPcOnline) {
		this.pushWwPcOnline = pushWwPcOnline;
	}
}
