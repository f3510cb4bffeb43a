package com.ixtelin.online.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixtelin.online.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The region database (tables T_Province, T_City, T_Zone) shipped as the raw resource
 * china_province_city_zone. It is copied to the app's database folder as address.db on first open
 * and read from there.
 */
public class AddressDbHelper {

	private static final String DB_NAME = "address.db";

	private final Context context;
	private SQLiteDatabase database;

	public AddressDbHelper(Context context) {
		this.context = context;
	}

	/**
	 * On failure the error is logged and getDatabase returns null.
	 */
	public void open() {
		File file = context.getDatabasePath(DB_NAME);
		try {
			// An existing file is opened as it is, so a changed resource reaches users only after
			// address.db has been removed.
			if (!file.exists()) {
				copyResource(file);
			}
			// The database is opened read-only, so the copied file is never changed.
			database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		} catch (Exception e) {
			Log.e("AddressDbHelper", "open: " + e);
			// A half-copied file is deleted so the next open copies it again.
			file.delete();
			database = null;
		}
	}

	private void copyResource(File file) throws IOException {
		// The database folder may not exist before the app's first database.
		file.getParentFile().mkdirs();
		InputStream in = context.getResources().openRawResource(R.raw.china_province_city_zone);
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public void close() {
		if (database != null) {
			database.close();
			database = null;
		}
	}
}
