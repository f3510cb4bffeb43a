package com.alibaba.mobileim.channel.util;

import android.util.Base64;

/**
 * Decodes the Base64 text the cloud server sends encrypted bodies and message attributes in.
 */
public class CloudPacketDecoder {

	public static byte[] decode(byte[] data, int flags) {
		// flags are android.util.Base64 flags. Malformed input throws IllegalArgumentException.
		return Base64.decode(data, flags);
	}

	public static byte[] decode(String data, int flags) {
		return Base64.decode(data, flags);
	}
}
