package com.alibaba.mobileim.gingko.model.upload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * A table of records reached through the app's ContentResolver: the base uri of the provider's
 * table, then tableName (the account) as its last segment.
 */
public abstract class DatabaseTableBase<T> {
	protected final Context context;
	protected final Uri contentUri;

	protected DatabaseTableBase(Context context, Uri baseUri, String tableName) {
		this.context = context;
		// The records live under baseUri plus tableName, so .../files with "acct" becomes
		// .../files/acct.
		this.contentUri = Uri.withAppendedPath(baseUri, tableName);
	}

	public abstract T cursorToRecord(Cursor cursor);

	public abstract ContentValues toContentValues(T record);

	public boolean insert(T record) {
		// False when the resolver returns no uri, which WXProvider does when the insert fails.
		return context.getContentResolver().insert(contentUri, toContentValues(record)) != null;
	}

	public boolean update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		// Uses the uri it is given, not contentUri; zero rows changed reads as false.
		return context.getContentResolver().update(uri, values, where, whereArgs) > 0;
	}

	public boolean delete(Uri uri, String where, String[] whereArgs) {
		return context.getContentResolver().delete(uri, where, whereArgs) > 0;
	}

	/** The first record matching, or null. */
	public T queryOne(String where, String[] whereArgs) {
		Cursor cursor = context.getContentResolver().query(contentUri, null, where, whereArgs, null);
		// The resolver may return null when it can't reach the provider; that counts as no match.
		if (cursor == null) {
			return null;
		}
		try {
			// Only the first row is read, and the cursor is closed even when cursorToRecord
			// throws.
			return cursor.moveToFirst() ? cursorToRecord(cursor) : null;
		} finally {
			cursor.close();
		}
	}
}
