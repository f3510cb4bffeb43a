/*
 * InetIO keeps at most one such listener per app id and calls a with account_change, passing 1
 * after a login and 0 after a logout.
 */
package com.alibaba.mobileim.channel.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Receives the channel service's events (WXType.WXSysEventType) with a value.
 */
public interface IWXSysListener extends IInterface {

	public void a(int eventType, int value) throws RemoteException;

	public static abstract class Stub extends Binder implements IWXSysListener {
		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
