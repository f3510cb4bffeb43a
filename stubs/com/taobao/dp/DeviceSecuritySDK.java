// Stand-in for the device-security SDK's device print, which can't be had here: initAsync makes
// this device's 32-character security token once (random, kept where the security guard's UMID
// reads it) and hands it to the listener from a worker thread with result code 200.
package com.taobao.dp;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.taobao.dp.client.IInitResultListener;
import com.taobao.dp.util.DebugLog;

import java.util.UUID;

public class DeviceSecuritySDK {

    private final Context context;

    private DeviceSecuritySDK(Context context) {
        this.context = context.getApplicationContext();
    }

    public static DeviceSecuritySDK getInstance(Context context) {
        return new DeviceSecuritySDK(context);
    }

    public void initAsync(final String appKey, String authCode, int env, String extra, final IInitResultListener listener) {
        new Thread(new Runnable() {
            @Override public void run() {
                SharedPreferences prefs = context.getSharedPreferences(SecurityGuardManager.PREFS, Context.MODE_PRIVATE);
                String token = prefs.getString("umid_token", null);
                if (token == null) {
                    token = UUID.randomUUID().toString().replace("-", "");
                    prefs.edit().putString("umid_token", token).commit();
                }
                DebugLog.log("token for " + appKey + ": " + token);
                listener.onInitFinished(token, 200);
            }
        }).start();
    }
}
