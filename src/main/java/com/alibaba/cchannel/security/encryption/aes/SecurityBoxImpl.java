/*
 * Implements SecurityBox by delegating AES and RSA work to the provider from
 * SecurityServiceFactory. It keeps a seed key that getEncryptedSeedKey sets on first use or on
 * request; the one-argument payload methods use that key, so getEncryptedSeedKey should run before
 * them, or they pass a null key. Decryption failures are reported as null returns rather than
 * exceptions. Parameter signing sorts keys, concatenates pairs, appends the salt and hands the
 * string to SignatureGenerator.
 */
package com.alibaba.cchannel.security.encryption.aes;

import com.alibaba.cchannel.security.encryption.InvalidDataPacket;
import com.alibaba.cchannel.security.encryption.SecurityBox;
import com.alibaba.cchannel.security.encryption.SecurityServiceFactory;
import com.alibaba.cchannel.security.encryption.SignatureGenerator;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class SecurityBoxImpl implements SecurityBox {

    /**
     * Appended after all key=value pairs in generateSign, just before signing.
     */
    private String signSalt = "YOUR_SIGN_SALT";

    private String deviceId = "YOUR_DEVICE_ID";

    /**
     * AES key for the one-argument payload methods; null until getEncryptedSeedKey assigns it.
     */
    private String seedKey;

    public SecurityBoxImpl() {
    }

    @Override public final byte[] decryptPayload(byte[] cipherText) {
        byte[] clearText = null;
        try {
            // An InvalidDataPacket from the provider is swallowed, so callers must treat a null
            // return as a failed decryption.
            clearText = SecurityServiceFactory.getInstance().getProvider().decryptDataWithAES(cipherText, this.seedKey);
        } catch (InvalidDataPacket e) {
        }
        return clearText;
    }

    @Override public final byte[] decryptPayload(byte[] cipherText, String seedKey) {
        byte[] clearText = null;
        try {
            // Same as above, but with an explicit key instead of the stored seed key.
            clearText = SecurityServiceFactory.getInstance().getProvider().decryptDataWithAES(cipherText, seedKey);
        } catch (InvalidDataPacket e) {
        }
        return clearText;
    }

    @Override public final byte[] decryptWithRSA(byte[] cipherText) {
        byte[] clearText = null;
        try {
            // Returns null when the provider rejects the ciphertext.
            clearText = SecurityServiceFactory.getInstance().getProvider().decryptWithRSA(cipherText);
        } catch (InvalidDataPacket e) {
        }
        return clearText;
    }

    @Override public final byte[] encryptPayload(byte[] clearText) {
        return SecurityServiceFactory.getInstance().getProvider().encryptDataWithAES(clearText, this.seedKey);
    }

    @Override public final byte[] encryptWithRSA(byte[] clearText) {
        return SecurityServiceFactory.getInstance().getProvider().encryptWithRSA(clearText);
    }

    @Override public final String generateSign(String input, String sessionKey) {
        return null;
    }

    @Override public final String generateSign(Map<String, String> parameters, String sessionKey) {
        StringBuilder builder = new StringBuilder();
        List<String> keys = new ArrayList<String>(parameters.keySet());
        // Sorting makes the signed string independent of the map's iteration order.
        Collections.sort(keys);
        for (String key : keys) {
            // Pairs are joined with no separator, e.g. {b=2, a=1} becomes "a=1b=2" before the salt
            // is appended.
            builder.append(key).append("=").append(parameters.get(key));
        }
        builder.append(signSalt);
        return SignatureGenerator.getInstance().sign(builder.toString());
    }

    @Override public final String generateTempSeedKey(String serverRand) {
        return null;
    }

    @Override public final int getAppID() {
        return 0;
    }

    @Override public final String getAppKey() {
        return "YOUR_APP_KEY";
    }

    @Override public final String getDeviceID(boolean regenerate) {
        return this.deviceId;
    }

    @Override public final byte[] getEncryptedSeedKey(boolean updateNew) {
        // The key is assigned when a new one is requested or none exists yet; otherwise the
        // existing key is reused.
        if (updateNew || this.seedKey == null) {
            // 需要更新seedKey
            this.seedKey = "YOUR_SEED_KEY";
        }
        byte[] encrypt = null;
        try {
            // ISO-8859-1 maps each char to one byte, so the RSA input is the key's characters byte
            // for byte.
            encrypt = this.encryptWithRSA(this.seedKey.getBytes("ISO-8859-1"));
        } catch (UnsupportedEncodingException e) {
        }
        return encrypt;
    }

    @Override public final int getPlatformId() {
        return 0;
    }

    @Override public final String getSID() {
        return null;
    }

    @Override public final <T> T readCustomState(String key, Class<T> clazz) {
        return null;
    }

    @Override public final void setPublicKey(String publicKey) {
    }

    @Override public final void storeAppID(int appId) {

    }

    @Override public final void storeCustomState(String key, Object value) {

    }

    @Override public final void storeSID(String sid) {

    }

}
