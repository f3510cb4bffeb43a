/*
 * Declares the key holder behind channel encryption. It is loaded with a client certificate and
 * key from files or streams. It then encrypts and decrypts with RSA and with a seed key passed as
 * a string. Decryption reports bad input as the checked InvalidDataPacket. The stream-based
 * initPrivateKey and initPublicKey declare checked key-store and certificate exceptions.
 */
package com.alibaba.cchannel.security.encryption;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

/**
 * 持有 RSA 密钥对, 提供 AES 与 RSA 加解密
 */
public interface SecurityServiceProvider {

    byte[] decryptDataWithAES(byte[] cipherText, String seedKey) throws InvalidDataPacket;

    byte[] decryptWithRSA(byte[] cipherText) throws InvalidDataPacket;

    byte[] encryptDataWithAES(byte[] clearText, String seedKey);

    byte[] encryptWithRSA(byte[] clearText);

    String generateSeedKey();

    void init(File clientCert, File clientKey);

    void init(InputStream clientCert, InputStream clientKey);

    void initPrivateKey(File clientKey);

    void initPrivateKey(InputStream clientKey)
        throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException;

    void initPublicKey(File clientCert);

    void initPublicKey(InputStream clientCert) throws CertificateException;
}
