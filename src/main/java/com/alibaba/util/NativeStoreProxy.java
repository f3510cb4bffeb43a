package com.alibaba.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 推送 native 库的持久存储: int64 值按名字存于 SharedPreferences
 */
public final class NativeStoreProxy {

	/**
	 * Null until init; meanwhile puts are dropped and gets return defValue.
	 */
	private static SharedPreferences store;

	private NativeStoreProxy() {
	}

	public static void init(Context context) {
		store = context.getSharedPreferences("native_store", Context.MODE_PRIVATE);
	}

	public static void putInt64(String key, long value) {
		if (store != null) {
			// commit() is synchronous; the value is on disk when putInt64 returns.
			store.edit().putLong(key, value).commit();
		}
	}

	/**
	 * @return the value stored under key, or defValue.
	 */
	public static long getInt64(String key, long defValue) {
		return store == null ? defValue : store.getLong(key, defValue);
	}
}
