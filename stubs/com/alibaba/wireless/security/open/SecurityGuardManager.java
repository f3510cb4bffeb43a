// Stand-in for the device-security SDK (security guard), which can't be had here: its stores keep
// their values in the app's private preferences, the keyed cipher is AES with the saved secret,
// the app key is the package name and the signature an HMAC of the input under the app key.
package com.alibaba.wireless.security.open;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.alibaba.wireless.security.open.dynamicdatastore.IDynamicDataStoreComponent;
import com.alibaba.wireless.security.open.securesignature.ISecureSignatureComponent;
import com.alibaba.wireless.security.open.staticdatastore.IStaticDataStoreComponent;
import com.alibaba.wireless.security.open.statickeyencrypt.IStaticKeyEncryptComponent;
import com.alibaba.wireless.security.open.umid.IUMIDComponent;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * One instance per application context, rebuilt when a different one is passed, serves as every
 * component. Missing store keys read as null, 0 or false, and each write commits synchronously.
 * Secrets are kept Base64 under "secret_" plus the key name. encrypt and decrypt accept only
 * algorithm 16, using AES/ECB/PKCS5Padding; they fail with code 601 when there is no secret or no
 * data, and 602 on a cipher error. signRequest gives the lowercase hex HMAC-SHA256 of paramMap's
 * INPUT and fails with 701 or 702. The token is read from "umid_token".
 */
public class SecurityGuardManager implements IDynamicDataStoreComponent, IStaticDataStoreComponent,
        IStaticKeyEncryptComponent, ISecureSignatureComponent, IUMIDComponent {

    /** The preferences the stores and the device token (see DeviceSecuritySDK) are kept in. */
    public static final String PREFS = "security_guard";
    private static final int ALGORITHM_AES = 16;
    private static SecurityGuardManager instance;

    private final Context context;
    private final SharedPreferences prefs;

    private SecurityGuardManager(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized SecurityGuardManager getInstance(Context context) throws SecException {
        if (context == null) {
            throw new SecException("no context", 1);
        }
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SecurityGuardManager(context.getApplicationContext());
        }
        return instance;
    }

    public IDynamicDataStoreComponent getDynamicDataStoreComp() {
        return this;
    }

    public IStaticDataStoreComponent getStaticDataStoreComp() {
        return this;
    }

    public IStaticKeyEncryptComponent getStaticKeyEncryptComp() {
        return this;
    }

    public ISecureSignatureComponent getSecureSignatureComp() {
        return this;
    }

    public IUMIDComponent getUMIDComp() {
        return this;
    }

    @Override public String getString(String key) {
        return prefs.getString(key, null);
    }

    @Override public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    @Override public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    @Override public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    @Override public long getLong(String key) {
        return prefs.getLong(key, 0);
    }

    @Override public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    @Override public float getFloat(String key) {
        return prefs.getFloat(key, 0);
    }

    @Override public void putFloat(String key, float value) {
        prefs.edit().putFloat(key, value).commit();
    }

    @Override public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    @Override public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    @Override public String getAppKeyByIndex(int index, String authCode) {
        return context.getPackageName();
    }

    @Override public void saveSecret(String keyName, byte[] secret) {
        prefs.edit().putString("secret_" + keyName, Base64.encodeToString(secret, Base64.NO_WRAP)).commit();
    }

    @Override public boolean isSecretExist(String keyName) {
        return prefs.contains("secret_" + keyName);
    }

    @Override public byte[] encrypt(int algorithm, String keyName, byte[] data) throws SecException {
        return cipher(Cipher.ENCRYPT_MODE, algorithm, keyName, data);
    }

    @Override public byte[] decrypt(int algorithm, String keyName, byte[] data) throws SecException {
        return cipher(Cipher.DECRYPT_MODE, algorithm, keyName, data);
    }

    private byte[] cipher(int mode, int algorithm, String keyName, byte[] data) throws SecException {
        String secret = prefs.getString("secret_" + keyName, null);
        if (algorithm != ALGORITHM_AES || secret == null || data == null) {
            throw new SecException("no secret " + keyName + " for algorithm " + algorithm, 601);
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(Base64.decode(secret, Base64.NO_WRAP), "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new SecException(e.toString(), 602);
        }
    }

    @Override public String signRequest(SecurityGuardParamContext paramContext, String authCode) throws SecException {
        String input = paramContext.paramMap == null ? null : paramContext.paramMap.get("INPUT");
        if (input == null || paramContext.appKey == null) {
            throw new SecException("nothing to sign", 701);
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(paramContext.appKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(input.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new SecException(e.toString(), 702);
        }
    }

    @Override public String getSecurityToken() {
        return prefs.getString("umid_token", null);
    }
}
