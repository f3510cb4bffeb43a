/*
 * One shared holder for the analytics SDK's single SdkConfig, which is created here and
 * initialised later.
 */
package com.i.a.c;

/**
 * 持有统计 SDK 的配置
 */
public class ImageLoaderHelper {

    private static final ImageLoaderHelper instance = new ImageLoaderHelper();

    private final SdkConfig config = new SdkConfig();

    public static ImageLoaderHelper getInstance() {
        return instance;
    }

    public SdkConfig getConfig() {
        return config;
    }
}
