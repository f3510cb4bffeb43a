/*
 * Looks up an int setting by key, with a context for storage access.
 */
package com.alibaba.mobileim.gingko.presenter.settings;

import android.content.Context;

/**
 * 与账户无关的int型默认值的Preference.
 * 
 */
public interface IntSettingSource {

	public int getInt(Context context, String key);
	
}
