// Stand-in for the older device-security SDK (security guard), which can't be had here: the app
// key it keeps is the package name, as in the newer SDK's stand-in.
package com.taobao.wireless.security.sdk;

import android.content.Context;

import com.taobao.wireless.security.sdk.staticdatastore.IStaticDataStoreComponent;

public class SecurityGuardManager implements IStaticDataStoreComponent {

    private final Context context;

    private SecurityGuardManager(Context context) {
        this.context = context;
    }

    public static SecurityGuardManager getInstance(Context context) {
        return new SecurityGuardManager(context);
    }

    public IStaticDataStoreComponent getStaticDataStoreComp() {
        return this;
    }

    @Override public String getAppKeyByIndex(int index) {
        return context.getPackageName();
    }
}
