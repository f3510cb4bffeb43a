/*
 * Supplies a record's row values, fetched when the posted write actually runs.
 */
package com.alibaba.mobileim.gingko.model.database;

import android.content.ContentValues;

public interface ContentValuesSource {

	public ContentValues getContentValues();
}
