/*
 * Environments for xpush and the cloud channel; each has a picture suffix and a security-box
 * number.
 */
package com.alibaba.tcms.env;

/**
 * xpush 与云通道的运行环境
 */
public enum TcmsEnvType {
    ONLINE(""), PRE("pre"), TEST("test"), DAILY("daily");

    private final String pictureSuffix;

    TcmsEnvType(String pictureSuffix) {
        this.pictureSuffix = pictureSuffix;
    }

    /**
     * 安全图片的后缀, 即安全组件的 authCode
     */
    public String getPictureSuffix() {
        return pictureSuffix;
    }

    /**
     * 设备安全 SDK 的环境编号
     */
    public int getSecurityBoxEnv() {
        // The number is the declaration position: ONLINE 0, PRE 1, TEST 2, DAILY 3, so reordering
        // the constants changes it.
        return ordinal();
    }
}
