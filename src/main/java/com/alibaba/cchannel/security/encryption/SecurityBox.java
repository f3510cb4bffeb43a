/*
 * Declares the session and key store the channel relies on. CloudChannelInitializeProvider reads
 * the device ID, app key and platform id from it and stores the app ID and session ID back.
 * DefaultRPCServiceClient calls encryptPayload before every request it sends.
 */
package com.alibaba.cchannel.security.encryption;

import java.util.Map;

/**
 * 安全盒子: 会话, 密钥, 加解密与签名
 */
public interface SecurityBox {

    byte[] decryptPayload(byte[] cipherText);

    byte[] decryptPayload(byte[] cipherText, String seedKey);

    byte[] decryptWithRSA(byte[] cipherText);

    byte[] encryptPayload(byte[] clearText);

    byte[] encryptWithRSA(byte[] clearText);

    String generateSign(String input, String seedKey);

    String generateSign(Map<String, String> params, String seedKey);

    String generateTempSeedKey(String saveKey);

    int getAppID();

    String getAppKey();

    String getDeviceID(boolean forceRefresh);

    byte[] getEncryptedSeedKey(boolean forceRefresh);

    int getPlatformId();

    String getSID();

    <T> T readCustomState(String key, Class<T> clazz);

    void setPublicKey(String publicKey);

    void storeAppID(int appID);

    void storeCustomState(String key, Object value);

    void storeSID(String sid);
}
