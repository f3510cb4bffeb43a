/*
 * Maps each content uri of two path segments, table then account, to a SQLite database opened on
 * first use and cached per account, and passes queries, inserts, updates and deletes straight to
 * that table. Each new database file is built from SCHEMA at version 1. The context must be set
 * before any call reaches database(): by onCreate when the platform starts the provider, or by
 * init for an instance run in the process.
 */
package com.alibaba.mobileim.gingko.model.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.alibaba.mobileim.channel.IMChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The IM model's store: one database per account, holding its messages, conversations, contacts,
 * tribes, message timelines and upload records. A uri names the table, then the account:
 * content://AUTHORITY/messages/cnhhupanalice. A value "_sqlReplace" in an insert replaces the row
 * with the same key. Declared in the manifest, it is reached through the ContentResolver;
 * otherwise ContentProviderHelper runs one in the process (init()).
 */
public class WXProvider extends ContentProvider {
	/**
	 * Both contentUri and useContentResolver read this string, so the contract uris and the
	 * provider lookup agree only while they share it.
	 */
	public static final String AUTHORITY = "com.alibaba.mobileim.provider";

	/**
	 * Run in order by onCreate of each new database file; since messages are unique on (messageId,
	 * sendId, conversationId), a plain insert of a repeat returns -1, while a _sqlReplace insert
	 * swaps out the old row.
	 */
	private static final String[] SCHEMA = {
			"CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, messageId INTEGER, conversationId TEXT,"
					+ " sendId TEXT, content TEXT, duration INTEGER, mimeType INTEGER, mediaSize INTEGER,"
					+ " imagePreUrl TEXT, hasRead INTEGER, hasSend INTEGER, hasDownLoad INTEGER, time INTEGER,"
					+ " mediamimetype TEXT, latitude REAL, longitude REAL, imageHeight INTEGER, imageWidth INTEGER,"
					+ " isCloudMsg INTEGER, block BLOB, msgFrom TEXT, deleted INTEGER DEFAULT 0,"
					+ " UNIQUE (messageId, sendId, conversationId))",
			"CREATE TABLE conversations (_id INTEGER PRIMARY KEY AUTOINCREMENT, conversationId TEXT UNIQUE,"
					+ " content TEXT, userIds TEXT, messageTime INTEGER, unReadCount INTEGER, extendInt1 INTEGER,"
					+ " readTimestamp INTEGER, type INTEGER, top INTEGER)",
			"CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT UNIQUE, nickName TEXT,"
					+ " headPath TEXT, hadHead INTEGER, pcwwProfileName TEXT, lastUpdateProfile INTEGER,"
					+ " userIdentity INTEGER, shopName TEXT)",
			"CREATE TABLE tribes (_id INTEGER PRIMARY KEY AUTOINCREMENT, tribeId INTEGER UNIQUE, name TEXT,"
					+ " icon TEXT, bulletin TEXT, type INTEGER, enabled INTEGER)",
			"CREATE TABLE timeline (_id INTEGER PRIMARY KEY AUTOINCREMENT, conversationid TEXT UNIQUE,"
					+ " messageTimeLine TEXT)",
			"CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT, file_id TEXT, position INTEGER,"
					+ " block_order INTEGER)" };

	/**
	 * One helper per account segment, kept for the provider's life; it is read and filled only
	 * inside the synchronized database().
	 */
	private final Map<String, SQLiteOpenHelper> databases = new HashMap<String, SQLiteOpenHelper>();
	private Context context;

	/** The uri of table; ContentProviderHelper appends the account. */
	static Uri contentUri(String table) {
		return Uri.parse("content://" + AUTHORITY + "/" + table);
	}

	/** True when the app declares this provider, so that the ContentResolver reaches it. */
	public static boolean useContentResolver() {
		Context app = IMChannel.getAppContext();
		return app != null && app.getPackageManager().resolveContentProvider(AUTHORITY, 0) != null;
	}

	/** Sets up an instance used in the process, outside the ContentResolver. */
	public void init() {
		context = IMChannel.getAppContext();
	}

	@Override
	public boolean onCreate() {
		context = getContext();
		return true;
	}

	/**
	 * Needs exactly two path segments, such as /messages/alice; /messages alone, or the
	 * /messages/alice/5 that insert returns, throws. Each non-word character of the account
	 * becomes an underscore in the file name, so account cn.alice opens wx_cn_alice.db.
	 */
	private synchronized SQLiteDatabase database(Uri uri) {
		List<String> segments = uri.getPathSegments();
		if (segments.size() != 2) {
			throw new IllegalArgumentException("unknown uri " + uri);
		}
		String account = segments.get(1);
		SQLiteOpenHelper helper = databases.get(account);
		if (helper == null) {
			helper = new SQLiteOpenHelper(context, "wx_" + account.replaceAll("\\W", "_") + ".db", null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					for (String sql : SCHEMA) {
						db.execSQL(sql);
					}
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
			databases.put(account, helper);
		}
		// On a file's first open this creates it and runs onCreate, so the tables exist before the
		// caller's statement runs.
		return helper.getWritableDatabase();
	}

	private static String table(Uri uri) {
		return uri.getPathSegments().get(0);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return database(uri).query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = insert(database(uri), table(uri), values);
		// An id below zero means the row was not written, so the caller gets null instead of a row
		// uri.
		return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
	}

	private static long insert(SQLiteDatabase db, String table, ContentValues values) {
		// The marker is removed from a copy, so the caller's values keep it and no column named
		// _sqlReplace is written.
		if (values.containsKey("_sqlReplace")) {
			values = new ContentValues(values);
			values.remove("_sqlReplace");
			return db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}
		return db.insert(table, null, values);
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] valuesArray) {
		SQLiteDatabase db = database(uri);
		int count = 0;
		// All rows commit together; null entries and inserts that return -1 are skipped and not
		// counted, so three values with one null and one repeated message key give 1.
		db.beginTransaction();
		try {
			for (ContentValues values : valuesArray) {
				if (values != null && insert(db, table(uri), values) >= 0) {
					count++;
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return database(uri).update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return database(uri).delete(table(uri), selection, selectionArgs);
	}
}
