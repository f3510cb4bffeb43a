package com.alibaba.sdk.android;

/**
 * Failure codes the SDK hands to callbacks and puts in a Result.
 */
public enum ResultCode {
    /**
     * These numbers reach callbacks and replies, so changing one changes what callers see.
     */
    SYSTEM_EXCEPTION(10010),
    QUERY_ORDER_RESULT_EXCEPTION(10011);

    public final int code;

    ResultCode(int code) {
        this.code = code;
    }
}
