/*
 * Maps whether a cloud token is in use to the JSON key that holds the result code.
 */
package com.alibaba.mobileim.channel.cloud.request;

public class CloudConfig {

    /**
     * Read once into each CloudRequest when it is built, so changing it later leaves existing
     * requests unchanged.
     */
    public static boolean enabled = true;

    /**
     * Returns "code" when a token is in use and "retCode" otherwise.
     */
    public static String getResultKey(boolean hasToken){
        String ResultKey;
        if (hasToken) {
            ResultKey = "code";
        } else {
            ResultKey = "retCode";
        }
        return ResultKey;
    }


}
