package com.alibaba.mobileim.channel.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.alibaba.mobileim.channel.LoginParam;

import java.util.List;

/**
 * The channel service's binder interface (InetIOService). The service runs in the app's process,
 * so clients get the service's own object and calls are direct.
 */
public interface IInetIO extends IInterface {

	/**
	 * Local-only binder: a Stub registers itself under DESCRIPTOR, and asInterface finds it only
	 * through queryLocalInterface, so no cross-process proxy is ever built.
	 */
	public static abstract class Stub extends Binder implements IInetIO {
		private static final String DESCRIPTOR = "com.alibaba.mobileim.channel.service.IInetIO";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The service object behind a binder from the same process, or null. */
		public static IInetIO asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// A binder from another process has no local interface here, so the result is null.
			return iin instanceof IInetIO ? (IInetIO) iin : null;
		}

		@Override
		public IBinder asBinder() {
			// The stub is its own binder.
			return this;
		}
	}

	/** The account context for an account id, created on first use. */
	public IEgoAccount getEgoAccount(String id) throws RemoteException;

	/** The logged-in account, or null. */
	public IEgoAccount getLoginAccount() throws RemoteException;

	/** Introduces the calling app; only introduced callers may use the service. */
	public void introduceMe(String packageName) throws RemoteException;

	/**
	 * Returns before the result arrives; the result reaches the callback set with
	 * IEgoAccount.setCallback.
	 */
	public void login(IEgoAccount ctx, LoginParam param) throws RemoteException;

	/**
	 * logoutType is passed on as given; RequestDispatcher always sends 0.
	 */
	public void logout(IEgoAccount ctx, int logoutType) throws RemoteException;

	/** Sends a packed request of the logged-in account; the reply reaches callback. */
	public void asyncCall(IEgoAccount account, int cmdType, byte[] data, int headerLength, int bufferId, int reqType,
			int flag, IIChannelCallback callback) throws RemoteException;

	public void addWXSysListener(IWXSysListener listener, int appId) throws RemoteException;

	public void setImageMsgPacker(IImageMsgPacker packer) throws RemoteException;

	/** The app leaves the channel. */
	public void quit(int appId) throws RemoteException;

	public void logoutCurrentAccount(int appId) throws RemoteException;

	/** Ids of the apps using the channel. */
	public List<String> getBoundAppIds() throws RemoteException;

	public void destroyInetIO() throws RemoteException;

	public void setCurrentConversationId(String conversationId) throws RemoteException;

	public void setWxInBound() throws RemoteException;

	public boolean isWxInBound() throws RemoteException;
}
