// Stand-in for the device-security SDK's (security guard) value store, which can't be had here.
package com.alibaba.wireless.security.open.dynamicdatastore;

import com.alibaba.wireless.security.open.SecException;

/**
 * Typed value store; the stub gives missing keys null, 0 or false.
 */
public interface IDynamicDataStoreComponent {
    String getString(String key) throws SecException;
    void putString(String key, String value) throws SecException;
    int getInt(String key) throws SecException;
    void putInt(String key, int value) throws SecException;
    long getLong(String key) throws SecException;
    void putLong(String key, long value) throws SecException;
    float getFloat(String key) throws SecException;
    void putFloat(String key, float value) throws SecException;
    boolean getBoolean(String key) throws SecException;
    void putBoolean(String key, boolean value) throws SecException;
}
