/*
 * Defines a Binder interface for image queries across processes: an original size as a Rect, a
 * size derived from a source Rect, and a default format string. Stub reads each incoming
 * transaction, calls the subclass implementation and writes the result back. The nested proxy
 * sends the same call to a remote binder and blocks until the reply arrives. Each Rect crosses as
 * an int presence marker, 1 followed by the Rect or 0 for null, and each reply begins with an
 * exception header.
 */
package com.alibaba.mobileim.channel.service;

import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IImageMsgPacker extends IInterface {

	public static abstract class Stub extends Binder implements
			IImageMsgPacker {
		private static final String DESCRIPTOR = "com.alibaba.mobileim.channel.service.IImageMsgPacker";

		/**
		 * Proxy and stub must agree on these codes, so reordering them breaks callers compiled
		 * against the old numbering.
		 */
		static final int TRANSACTION_getOriImageSize = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_getPreImageSize = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_getDefaultImageFormat = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);

		/**
		 * Construct the stub at attach it to the interface.
		 */
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IImageMsgPacker interface,
		 * generating a proxy if needed.
		 */
		public static IImageMsgPacker asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// A caller in the same process gets the local object, so its calls skip parceling
			// entirely.
			IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IImageMsgPacker))) {
				return ((IImageMsgPacker) iin);
			}
			return new ImageMsgPackerProxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_getOriImageSize: {
				data.enforceInterface(DESCRIPTOR);
				Rect _result = this.getOriImageSize();
				// Written first because the proxy calls readException before it reads any result.
				reply.writeNoException();
				// For example, a non-null Rect writes 1 followed by its left, top, right and
				// bottom. A null writes only 0, which the proxy turns back into null.
				if ((_result != null)) {
					reply.writeInt(1);
					_result.writeToParcel(reply,
							Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_getPreImageSize: {
				data.enforceInterface(DESCRIPTOR);
				Rect _arg0;
				// Reads the presence marker the proxy wrote: a nonzero value means a Rect follows,
				// and 0 means the argument was null.
				if ((0 != data.readInt())) {
					_arg0 = Rect.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				Rect _result = this.getPreImageSize(_arg0);
				reply.writeNoException();
				if ((_result != null)) {
					reply.writeInt(1);
					_result.writeToParcel(reply,
							Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_getDefaultImageFormat: {
				data.enforceInterface(DESCRIPTOR);
				String _result = this.getDefaultImageFormat();
				reply.writeNoException();
				// A null format string crosses as null and is read back as null by the proxy.
				reply.writeString(_result);
				return true;
			}
			}
			// Any other code falls through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Sender-side implementation; flags of 0 make every call a blocking two-way transaction.
		 */
		private static class ImageMsgPackerProxy implements IImageMsgPacker {
			private IBinder remote;

			ImageMsgPackerProxy(IBinder remote) {
				this.remote = remote;
			}

			public IBinder asBinder() {
				return remote;
			}

			public Rect getOriImageSize() throws RemoteException {
				Rect _result;
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(Stub.TRANSACTION_getOriImageSize, _data,
							_reply, 0);
					// Rethrows an exception the remote side wrote in place of a result, before any
					// result is read.
					_reply.readException();
					if ((0 != _reply.readInt())) {
						_result = Rect.CREATOR.createFromParcel(_reply);
					} else {
						_result = null;
					}
				} finally {
					// Both parcels are recycled in finally, so they return to the pool even when
					// transact or readException throws.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public Rect getPreImageSize(Rect _arg0) throws RemoteException {
				Rect _result;
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null argument is encoded as a bare 0, so the stub can rebuild it as null.
					if ((_arg0 != null)) {
						_data.writeInt(1);
						_arg0.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					remote.transact(Stub.TRANSACTION_getPreImageSize, _data,
							_reply, 0);
					_reply.readException();
					if ((0 != _reply.readInt())) {
						_result = Rect.CREATOR.createFromParcel(_reply);
					} else {
						_result = null;
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public String getDefaultImageFormat() throws RemoteException {
				String _result;
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(Stub.TRANSACTION_getDefaultImageFormat,
							_data, _reply, 0);
					_reply.readException();
					// Read straight after the exception header, matching the stub's writeString.
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}
	}

	public Rect getOriImageSize() throws RemoteException;

	/**
	 * sourceRect may be null; it is marked absent on the wire and arrives as null on the other
	 * side.
	 */
	public Rect getPreImageSize(Rect sourceRect) throws RemoteException;

	public String getDefaultImageFormat() throws RemoteException;

}
