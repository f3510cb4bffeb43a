/*
 * Converts seed keys between byte and string form and wraps two cipher steps: data encryption
 * through PushCipher keyed by the seed key, and RSA for the key itself. Each failure surfaces as a
 * GeneralSecurityException.
 */
package com.alibaba.cchannel.security.encryption;

import com.alibaba.util.PushCipher;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;

/**
 * 种子密钥的编码与加解密. 种子密钥以字符串传递, 每个字符即密钥的一个字节 (ISO-8859-1);
 * 数据包用种子密钥做 AES 加密, 种子密钥本身用服务端证书的公钥做 RSA 加密.
 */
public final class SeedKeyCodec {

    /**
     * ISO-8859-1 maps each byte 0–255 to one char and back, so keys survive the round trip: 0xE9
     * becomes 'é' and getBytes returns 0xE9 again.
     */
    private static final Charset KEY_CHARSET = Charset.forName("ISO-8859-1");

    private static final String RSA = "RSA/ECB/PKCS1Padding";

    private SeedKeyCodec() {
    }

    public static String encode(byte[] seedKey) {
        return new String(seedKey, KEY_CHARSET);
    }

    public static String encodeKey(byte[] seedKey) {
        return encode(seedKey);
    }

    public static byte[] encryptAES(byte[] clearText, String seedKey) throws GeneralSecurityException {
        // PushCipher returns null on failure, which is turned into a checked exception here and in
        // decryptAES.
        byte[] cipherText = PushCipher.encodeString(seedKey.getBytes(KEY_CHARSET), clearText, 1);
        if (cipherText == null) {
            throw new GeneralSecurityException("fail to encrypt with seed key");
        }
        return cipherText;
    }

    public static byte[] decryptAES(byte[] cipherText, String seedKey) throws GeneralSecurityException {
        byte[] clearText = PushCipher.decodeString(seedKey.getBytes(KEY_CHARSET), cipherText, 1);
        if (clearText == null) {
            throw new GeneralSecurityException("fail to decrypt with seed key");
        }
        return clearText;
    }

    /**
     * PKCS#1 v1.5 padding limits input to the key size in bytes minus 11: a 2048-bit key takes at
     * most 245 bytes and always yields 256.
     */
    public static byte[] rsaEncrypt(byte[] clearText, PublicKey publicKey) throws GeneralSecurityException {
        // A new Cipher is made per call because Cipher instances are not thread-safe.
        Cipher cipher = Cipher.getInstance(RSA);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(clearText);
    }

    public static byte[] encryptRSA(byte[] clearText, PublicKey publicKey) throws GeneralSecurityException {
        return rsaEncrypt(clearText, publicKey);
    }

    public static byte[] decryptRSA(byte[] cipherText, PrivateKey privateKey) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(RSA);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        return cipher.doFinal(cipherText);
    }
}
