// Stand-in for the older device-security SDK's app key store, which can't be had here.
package com.taobao.wireless.security.sdk.staticdatastore;

public interface IStaticDataStoreComponent {
    String getAppKeyByIndex(int index);
}
