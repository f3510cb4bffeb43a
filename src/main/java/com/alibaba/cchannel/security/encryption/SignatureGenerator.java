/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex characters.
 */
package com.alibaba.cchannel.security.encryption;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * 签名: 输入的 MD5 十六进制串
 */
public final class SignatureGenerator {

    private static final SignatureGenerator instance = new SignatureGenerator();

    public static SignatureGenerator getInstance() {
        return instance;
    }

    public String sign(String input) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(input.getBytes(Charset.forName("utf-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x prints a byte as unsigned with a leading zero, so -1 gives "ff" and 10
                // gives "0a".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Failures become an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
