package com.alibaba.mobileim.channel.service;

import android.os.RemoteException;

/**
 * An account's state inside the channel service: its login (session, token, server clock) and its
 * cloud tokens. Clients get it from IInetIO.getEgoAccount(id).
 */
public interface IEgoAccount {

	/** The channel callback that receives the account's login results. */
	public void setCallback(IIChannelCallback callback) throws RemoteException;

	/** The server's clock in milliseconds, as of the last login. */
	public long getServerTime() throws RemoteException;

	/** The token the last login gave, for logging in again without the password. */
	public String getToken() throws RemoteException;

	/**
	 * The cloud token; its issue time and lifetime are kept separately by the setters below.
	 */
	public String getCloudToken() throws RemoteException;

	public void setCloudToken(String token) throws RemoteException;

	public String getCloudUniqKey() throws RemoteException;

	public void setCloudUniqKey(String uniqKey) throws RemoteException;

	/** Seconds the cloud token lasts. */
	public long getCloudExpire() throws RemoteException;

	/**
	 * In seconds, unlike getCloudTokenTime, which is in milliseconds.
	 */
	public void setCloudExpire(long expire) throws RemoteException;

	/** When the cloud token was issued, local milliseconds. */
	public long getCloudTokenTime() throws RemoteException;

	public void setCloudTokenTime(long time) throws RemoteException;

	public boolean isCloudOpened() throws RemoteException;

	/**
	 * Whether cloud roaming is open for the account.
	 */
	public void setCloudIsOpened(boolean opened) throws RemoteException;

	/** Since when (seconds) messages are roamed, as the server last said. */
	public long getCloudGetQStatBTime() throws RemoteException;

	/**
	 * In seconds, as ChannelSession.getCloudCacheTime passes it on.
	 */
	public void setCloudGetQStatBTime(long btime) throws RemoteException;

	/** The token the roaming password check gave. */
	public String getCloudQToken() throws RemoteException;

	public void setCloudQToken(String qToken) throws RemoteException;
}
