// Stand-in for the device-security SDK's (device print) init callback, which can't be had here.
package com.taobao.dp.client;

public interface IInitResultListener {
    void onInitFinished(String token, int resultCode);
}
