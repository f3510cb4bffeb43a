/*
 * Package-private AES helper that builds a key from raw bytes and encrypts or decrypts a whole
 * buffer in ECB mode in one call. A padding flag of 1 selects PKCS5 padding and any other value
 * selects no padding, in which case the input length must already be a multiple of the 16-byte
 * block. A null or empty key, or a null source, yields null instead of an exception. The public
 * encrypt and decrypt methods only delegate.
 */
package com.alibaba.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

class AESHelper {

	public static byte[] _encrypt(byte[] key, byte[] src, int padding)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		byte[] returnBytes = null;
		if (key != null && key.length != 0 && src != null) {
			// The key must be 16, 24 or 32 bytes long, or init throws InvalidKeyException.
			SecretKey secretKey = new SecretKeySpec(key, "AES");
			Cipher encodeCiphers;
			if (padding == 1) {
				encodeCiphers = Cipher.getInstance("AES/ECB/PKCS5Padding");
			} else {
				encodeCiphers = Cipher.getInstance("AES/ECB/NoPadding");
			}
			// Mode 1 is Cipher.ENCRYPT_MODE.
			encodeCiphers.init(1, secretKey);
			// With PKCS5 a 20-byte input encrypts to 32 bytes; with no padding the same input
			// throws IllegalBlockSizeException.
			returnBytes = encodeCiphers.doFinal(src);
		}
		return returnBytes;
	}

	public static byte[] _decrypt(byte[] key, byte[] src, int padding)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		byte[] returnBytes = null;
		if (key != null && key.length != 0 && src != null) {
			SecretKey secretKey = new SecretKeySpec(key, "AES");
			Cipher encodeCiphers;
			if (padding == 1) {
				encodeCiphers = Cipher.getInstance("AES/ECB/PKCS5Padding");
			} else {
				encodeCiphers = Cipher.getInstance("AES/ECB/NoPadding");
			}
			// Mode 2 is Cipher.DECRYPT_MODE; with PKCS5, corrupted padding or a wrong key surfaces
			// as BadPaddingException.
			encodeCiphers.init(2, secretKey);
			returnBytes = encodeCiphers.doFinal(src);
		}
		return returnBytes;
	}

	public static byte[] encrypt(byte[] key, byte[] src, int padding)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		return _encrypt(key, src, padding);
	}

	public static byte[] decrypt(byte[] key, byte[] src, int padding)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		return _decrypt(key, src, padding);
	}
}
