/*
 * Keeps push-side string values in the private "tcms_persist" preferences; commit() writes
 * synchronously, so each put blocks until the value is on disk.
 */
package com.alibaba.tcms;

import android.content.Context;

/**
 * xpush 的本地存储
 */
public class PersistManager {

    private static final PersistManager instance = new PersistManager();

    public static PersistManager getInstance() {
        return instance;
    }

    public void putString(Context context, String key, String value) {
        context.getSharedPreferences("tcms_persist", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
