/*
 * Static crypto helpers used by the native bridge: RSA encryption with a Base64-encoded X.509
 * public key, and AES encode and decode through AESHelper. The three byte-array methods catch
 * every exception and return null, so callers must check for null rather than catch.
 */
package com.alibaba.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public final class PushCipher {

	public PushCipher() {
	}

	public static PublicKey getPublicKey(String keyString)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		// The string must be a Base64 X.509 SubjectPublicKeyInfo, not a bare modulus; flag 0 is
		// Base64.DEFAULT.
		byte key_byte[] = Base64.decode(keyString, 0);
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(key_byte);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PublicKey pk = keyFactory.generatePublic(keySpec);
		return pk;
	}

	public static byte[] getRSAEncryptKey(byte[] src, String modulus) {
		try {
			Cipher encodeCiphers;

			// PKCS1 padding limits input to key size minus 11 bytes, for example 117 bytes for a
			// 1024-bit key; longer input fails in doFinal and returns null.
			encodeCiphers = Cipher.getInstance("RSA/NONE/PKCS1Padding");
			encodeCiphers.init(Cipher.ENCRYPT_MODE, getPublicKey(modulus));
			return encodeCiphers.doFinal(src);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static byte[] encodeString(byte[] decKey, byte[] src, int padding) {
		try {
			return AESHelper.encrypt(decKey, src, padding);
		} catch (Exception e) {
			// Unlike decodeString, encode failures are swallowed without printing a stack trace.
			return null;
		}
	}

	public static byte[] decodeString(byte[] decKey, byte[] src, int padding) {
		try {
			return AESHelper.decrypt(decKey, src, padding);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
