package com.alibaba.sdk.android.util;

import org.json.JSONObject;

public final class JSONUtils {

    private JSONUtils() {
    }

    /** The string at key, or null (not "") when it is absent or JSON null. */
    public static String optString(JSONObject json, String key) {
        // isNull is true for an absent key too, so both give null.
        return json.isNull(key) ? null : json.optString(key);
    }
}
