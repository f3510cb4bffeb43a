/*
 * Copies a tribe between a tribes-table row and TribeInfo's fields under the same column names
 * both ways; enabled is stored as 1 or 0 and read back as true only for 1.
 */
package com.alibaba.mobileim.gingko.model.tribe;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A tribe as the tribe table stores it.
 */
public class DefaultTribe extends TribeInfo {

	/**
	 * The cursor must have selected every column used here, as each one is looked up by name.
	 */
	public void readFromCursor(Cursor cursor) {
		setTribeId(cursor.getLong(cursor.getColumnIndex("tribeId")));
		setTribeName(cursor.getString(cursor.getColumnIndex("name")));
		setTribeIcon(cursor.getString(cursor.getColumnIndex("icon")));
		setBulletin(cursor.getString(cursor.getColumnIndex("bulletin")));
		setTribeType(cursor.getInt(cursor.getColumnIndex("type")));
		setEnabled(cursor.getInt(cursor.getColumnIndex("enabled")) == 1);
	}

	/**
	 * No _id is put, so an insert lets the table pick the row, and tribeId's UNIQUE rule applies.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("tribeId", getTribeId());
		values.put("name", getTribeName());
		values.put("icon", getTribeIcon());
		values.put("bulletin", getBulletin());
		values.put("type", getTribeType());
		values.put("enabled", isEnabled() ? 1 : 0);
		return values;
	}
}
