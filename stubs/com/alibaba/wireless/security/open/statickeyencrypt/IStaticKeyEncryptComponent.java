// Stand-in for the device-security SDK's (security guard) keyed cipher, which can't be had here.
package com.alibaba.wireless.security.open.statickeyencrypt;

import com.alibaba.wireless.security.open.SecException;

public interface IStaticKeyEncryptComponent {
    byte[] encrypt(int algorithm, String keyName, byte[] data) throws SecException;
    byte[] decrypt(int algorithm, String keyName, byte[] data) throws SecException;
    void saveSecret(String keyName, byte[] secret) throws SecException;
    boolean isSecretExist(String keyName) throws SecException;
}
