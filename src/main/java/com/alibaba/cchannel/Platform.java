/*
 * Lists the platforms with fixed numeric codes, which stay stable if the constants are reordered.
 */
package com.alibaba.cchannel;

/**
 * 云通道所在的平台
 */
public enum Platform {
    CCP(0), TAOBAO(1);

    private final int code;

    Platform(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }
}
