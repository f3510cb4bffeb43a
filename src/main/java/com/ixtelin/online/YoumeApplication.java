/*
 * Application entry point that stores itself in a static field for getInstance, starts the Alibaba
 * SDK asynchronously and initializes ImageOptionsFactory with the application context. It also
 * carries a loginRequired flag, true by default, with a getter and setter.
 */
package com.ixtelin.online;

import android.app.Application;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.Environment;
import com.ixtelin.online.image.ImageOptionsFactory;

public class YoumeApplication extends Application {

    public static final boolean DEBUG_MODE = false;

    public int environmentIndex;

    private boolean loginRequired = true;

    private static YoumeApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initAlibabaSdk();
        ImageOptionsFactory.init(getApplicationContext());
    }
    
    public static YoumeApplication getInstance() {
        return instance;
    }
    
    public boolean isLoginRequired() {
        return loginRequired;
    }
    public void setLoginRequired(boolean loginRequired) {
        this.loginRequired = loginRequired;
    }
    
    private void initAlibabaSdk() {
        // parseInt of "1" yields 1, which selects Environment.values()[1] below. Another index
        // picks another enum constant, and one past the end throws ArrayIndexOutOfBoundsException.
        environmentIndex = Integer.parseInt("1");
        System.out.println("initAliBaBaSDK 初始化 ------"); 
        // 初始化sdk 开发者无需关心该方法中的具体实现，是百川用来做初始化的。
        AlibabaSDK.setProperty("login", "useH5Login", "false");
        AlibabaSDK.setEnvironment(Environment.values()[environmentIndex]); // 设置环境
        // Initialization finishes asynchronously, and AliInitCallback receives the result.
        AlibabaSDK.asyncInit(this, new AliInitCallback(this));
    }
}
