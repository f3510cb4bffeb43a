package com.alibaba.sdk.android;

/**
 * The server environment the SDK works against; YoumeApplication picks one by its index in
 * values(), 1 being ONLINE.
 */
public enum Environment {
    /**
     * Order matters: the environment is picked by its index in values(), so ONLINE must stay
     * second.
     */
    TEST, ONLINE, PRE
}
