/*
 * Defines a Binder callback that delivers data across processes: notifyData carries a type and a
 * byte payload, and notifyDataWithFlag carries a command id, a flag and a payload. Stub is the
 * receiving side, turning transaction codes 1 and 2 into calls on the subclass that implements
 * both methods. Its inner proxy writes the same arguments, in the same order, to a remote binder.
 * Both calls are one-way, so the sender does not wait and no reply parcel is used.
 */
package com.alibaba.mobileim.channel.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IIChannelCallback extends IInterface {

	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends Binder implements
			IIChannelCallback {
		private static class ChannelCallbackProxy implements
				IIChannelCallback {
			private IBinder remote;

			ChannelCallbackProxy(IBinder remote) {
				this.remote = remote;
			}

			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void notifyData(int type, byte[] data) throws RemoteException {
				// The write order (token, type, data) must match the reads in onTransact case 1.
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(type);
					_data.writeByteArray(data);
					// FLAG_ONEWAY returns at once without waiting for the receiver, which is why
					// no reply parcel is obtained.
					remote.transact(1, _data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					// Recycled in finally, so the pooled parcel goes back to the pool even when
					// transact throws.
					_data.recycle();
				}
			}

			@Override
			public void notifyDataWithFlag(int cmdId, int flag, byte[] data) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(cmdId);
					_data.writeInt(flag);
					_data.writeByteArray(data);
					remote.transact(2, _data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}

		private static final String DESCRIPTOR = "com.alibaba.mobileim.channel.service.IIChannelCallback";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IIChannelCallback interface,
		 * generating a proxy if needed.
		 */
		public static IIChannelCallback asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// A caller in the same process gets the local object directly, with no parceling.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IIChannelCallback))) {
				return ((IIChannelCallback) iin);
			}
			return new ChannelCallbackProxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case 1: {
				// Throws SecurityException if the parcel's interface token is not DESCRIPTOR.
				data.enforceInterface(DESCRIPTOR);
				int type = data.readInt();
				byte[] bts = data.createByteArray();
				this.notifyData(type, bts);
			}
				// Returns true without writing a reply, since the sender used a one-way call.
				return true;

			case 2: {
				data.enforceInterface(DESCRIPTOR);
				int cmdId = data.readInt();
				int flag = data.readInt();
				byte[] bts = data.createByteArray();
				this.notifyDataWithFlag(cmdId, flag, bts);
			}
				return true;
			}
			// Any other code falls through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

	}

	public void notifyData(int type, byte[] data) throws RemoteException;
	public void notifyDataWithFlag(int cmdId, int flag, byte[] data) throws RemoteException;

}
