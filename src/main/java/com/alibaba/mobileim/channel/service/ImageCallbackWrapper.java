package com.alibaba.mobileim.channel.service;

import android.os.RemoteException;

/**
 * Stands between InetIO and a client's callback for the commands that carry image messages. The
 * IM server sends those messages with their sizes, so replies pass on unchanged; the packer is
 * kept for the command's lifetime.
 */
class ImageCallbackWrapper extends IIChannelCallback.Stub {
	private final IIChannelCallback callback;
	private IImageMsgPacker packer;

	ImageCallbackWrapper(IIChannelCallback callback, WXContextDefault context, InetIO inetIO, int bufferId,
			int reqType) {
		this.callback = callback;
	}

	/**
	 * The packer is only held. Replies below pass through without it.
	 */
	void a(IImageMsgPacker packer) {
		this.packer = packer;
	}

	@Override
	public void notifyData(int type, byte[] data) throws RemoteException {
		// A null callback drops the reply instead of failing the command.
		if (callback != null) {
			callback.notifyData(type, data);
		}
	}

	@Override
	public void notifyDataWithFlag(int cmdId, int flag, byte[] data) throws RemoteException {
		if (callback != null) {
			callback.notifyDataWithFlag(cmdId, flag, data);
		}
	}
}
