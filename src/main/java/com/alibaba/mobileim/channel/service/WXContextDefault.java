/*
 * Keeps one account's login and cloud state in volatile fields, so InetIO's login, poll and
 * request threads see each other's writes without locking. InetIO fills the login fields through
 * onLogin and clears the session through onLogout; the cloud fields are only stored and read back.
 */
package com.alibaba.mobileim.channel.service;

/**
 * The channel service's IEgoAccount: one per account id a client asked for.
 */
class WXContextDefault implements IEgoAccount {
	private final String account;
	private volatile String id;
	private volatile String session;
	private volatile String token;
	/**
	 * The server clock minus the local clock at login. Example: serverTime 1,000,500 against a
	 * local 1,000,000 gives 500, and getServerTime then adds 500 to the local clock.
	 */
	private volatile long serverTimeDelta;
	private volatile IIChannelCallback callback;
	private volatile String cloudToken;
	private volatile String cloudUniqKey;
	private volatile long cloudExpire;
	private volatile long cloudTokenTime;
	private volatile boolean cloudOpened;
	private volatile long cloudQStatBTime;
	private volatile String cloudQToken;

	WXContextDefault(String account) {
		this.account = account;
	}

	/** The user id the server confirmed, or the account before a login. */
	String getId(int appId) {
		// Before the first successful login id is null, so the account name given at creation is
		// returned.
		return id != null ? id : account;
	}

	String getAccount(int appId) {
		return account;
	}

	String getSession() {
		return session;
	}

	IIChannelCallback getCallback() {
		return callback;
	}

	void onLogin(String id, String session, String token, long serverTime) {
		this.id = id;
		this.session = session;
		this.token = token;
		this.serverTimeDelta = serverTime - System.currentTimeMillis();
	}

	/**
	 * Only the session is cleared; id, token and the clock offset stay, so getToken still returns
	 * the last login's token.
	 */
	void onLogout() {
		session = null;
	}

	@Override
	public void setCallback(IIChannelCallback callback) {
		this.callback = callback;
	}

	@Override
	public long getServerTime() {
		return System.currentTimeMillis() + serverTimeDelta;
	}

	@Override
	public String getToken() {
		return token;
	}

	@Override
	public String getCloudToken() {
		return cloudToken;
	}

	@Override
	public void setCloudToken(String token) {
		cloudToken = token;
	}

	@Override
	public String getCloudUniqKey() {
		return cloudUniqKey;
	}

	@Override
	public void setCloudUniqKey(String uniqKey) {
		cloudUniqKey = uniqKey;
	}

	@Override
	public long getCloudExpire() {
		return cloudExpire;
	}

	@Override
	public void setCloudExpire(long expire) {
		cloudExpire = expire;
	}

	@Override
	public long getCloudTokenTime() {
		return cloudTokenTime;
	}

	@Override
	public void setCloudTokenTime(long time) {
		cloudTokenTime = time;
	}

	@Override
	public boolean isCloudOpened() {
		return cloudOpened;
	}

	@Override
	public void setCloudIsOpened(boolean opened) {
		cloudOpened = opened;
	}

	@Override
	public long getCloudGetQStatBTime() {
		return cloudQStatBTime;
	}

	@Override
	public void setCloudGetQStatBTime(long btime) {
		cloudQStatBTime = btime;
	}

	@Override
	public String getCloudQToken() {
		return cloudQToken;
	}

	@Override
	public void setCloudQToken(String qToken) {
		cloudQToken = qToken;
	}
}
