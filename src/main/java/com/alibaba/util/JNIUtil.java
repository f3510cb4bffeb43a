/*
 * Bridge between native code and Java helpers. Native code fills a CallJavaNode with a command id
 * and arguments and calls callJavaFunc, which runs the matching digest, RSA, AES, wake-lock,
 * inactivity or int64-store operation. Any result is written back into the node's return fields.
 * Crypto calls forward to PushCipher, which returns null on failure, and wake-lock calls go
 * through the WakeLockManager singleton.
 */
package com.alibaba.util;

import com.alibaba.tcms.ConnectionManager;
import com.alibaba.tcms.WakeLockManager;
import com.alibaba.tcms.utils.PushLog;

import java.security.MessageDigest;

public class JNIUtil {

	private static final String TAG = "JNIUtil";

	/**
	 * These ids are compared against CallJavaNode.cmd in callJavaFunc; 8 and 9 are unassigned and
	 * fall through to the default branch.
	 */
	private static final int Cmd_inetMd5 = 1;
	private static final int Cmd_getRSAEncryptKey = 2;
	private static final int Cmd_uniEncodeString = 3;
	private static final int Cmd_uniDecodeString = 4;
	private static final int Cmd_aquireWakeLock = 5;
	private static final int Cmd_releaseWakeLock = 6;
	private static final int Cmd_getInactive = 7;

	private static final int Cmd_StoreProxy_putInt64 = 10;
	private static final int Cmd_StoreProxy_getInt64 = 11;

	public static byte[] getRSAEncryptKey(byte[] data, String modulus) {
		PushLog.d(TAG, "getRSAEncryptKey");
		return PushCipher.getRSAEncryptKey(data, modulus);
	}

	public static byte[] encodeString(byte[] decKey, byte[] src, int padding) {
		return PushCipher.encodeString(decKey, src, padding);
	}

	public static byte[] decodeString(byte[] decKey, byte[] src, int padding) {
		return PushCipher.decodeString(decKey, src, padding);
	}

	/**
	 * Returns the 16-byte MD5 digest of the input, or null after logging if hashing throws.
	 */
	public static byte[] inetMd5(byte[] key) {
		PushLog.d(TAG, "java inetMd5");
		byte[] value = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			value = md.digest(key);
		} catch (Exception e) {
			PushLog.e(TAG, "inetMd5", e);
		}
		return value;
	}

	static void aquireWakeLock() {
		// Passes null instead of a context; the null check below skips the acquire when no manager
		// is returned.
		WakeLockManager wakeLockMng = WakeLockManager.getInstance(null);
		PushLog.i(
				TAG,
				"aquireWakeLock, mgr=" + wakeLockMng + " apn:"
						+ ConnectionManager.getInstance().getCurrentApn().getType() + " type:"
						+ ConnectionManager.getInstance().getNetworkType());
		if (wakeLockMng != null) {
			wakeLockMng.acquireWakeLock();
		}
	}

	static void releaseWakeLock() {
		WakeLockManager wakeLockMng = WakeLockManager.getInstance(null);
		PushLog.i(TAG, "releaseWakeLock, mgr=" + wakeLockMng);
		if (wakeLockMng != null) {
			wakeLockMng.releaseWakeLock();
		}
	}

	public static int getInactive() {
		return PhoneState.getInstance().getInactive();
	}

	// Entry point for calls from native code; dispatches on the node's command id
	public static void callJavaFunc(Object obj) {

		// Throws ClassCastException if obj is not a CallJavaNode.
		CallJavaNode node = (CallJavaNode) obj;

		// Each case reads only the argument fields it needs: a1 and a2 as byte arrays, s1 as a
		// string, i1 as the padding flag and l1 as a long. Results go to ra1, rcode or rl1.
		switch (node.cmd) {
		case Cmd_inetMd5:
			node.ra1 = JNIUtil.inetMd5(node.a1);
			break;
		case Cmd_getRSAEncryptKey:
			node.ra1 = JNIUtil.getRSAEncryptKey(node.a1, node.s1);
			break;
		case Cmd_uniEncodeString:
			node.ra1 = JNIUtil.encodeString(node.a1, node.a2, node.i1);
			break;
		case Cmd_uniDecodeString:
			node.ra1 = JNIUtil.decodeString(node.a1, node.a2, node.i1);
			break;
		case Cmd_getInactive:
			node.rcode = JNIUtil.getInactive();
			break;
		case Cmd_aquireWakeLock:
			JNIUtil.aquireWakeLock();
			break;
		case Cmd_releaseWakeLock:
			JNIUtil.releaseWakeLock();
			break;
		case Cmd_StoreProxy_putInt64:
			NativeStoreProxy.putInt64(node.s1, node.l1);
			break;
		case Cmd_StoreProxy_getInt64:
			// Here l1 is passed in as the second argument and the returned long is stored in rl1.
			node.rl1 = NativeStoreProxy.getInt64(node.s1, node.l1);
			break;
		default:
			// Unknown ids only log a warning and leave the node's return fields untouched.
			PushLog.w(TAG, "不支持的jni javacall.");
		}
	}
}
