/*
 * Sends every table read and write either through the system ContentResolver or through one shared
 * in-process WXProvider, chosen per call by WXProvider.useContentResolver(). Each operation
 * targets the given content URI with the table name appended. query and bulkInsert run on the
 * caller's thread. Every other write is wrapped in a Runnable posted to the main handler and runs
 * later on that handler's thread, in posting order. In every path a debug build rethrows a failure
 * wrapped in RuntimeException, while otherwise the failure is logged and the call returns
 * normally.
 */
package com.alibaba.mobileim.gingko.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.MainHandlerHolder;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.provider.WXProvider;

import java.util.List;

public class ContentProviderHelper {
    static boolean isDebugMode() {
        return IMChannel.DEBUG;
    }

    /**
     * Created lazily by initProvider and used only when the ContentResolver path is off. It is
     * volatile, so a thread that sees it non-null also sees the init() work done before it was
     * assigned.
     */
    static volatile WXProvider provider;

	private ContentProviderHelper() {
	}

	private static Handler getMainHandler() {
        return MainHandlerHolder.getHandler();
	}

	/**
	 * Returns null when context is null, or when the query fails outside debug mode. Callers must
	 * check for null and own any cursor returned.
	 */
	public static Cursor query(Context context, Uri contentUri, String table, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor ret = null;
		if (context == null) {
			// 没有context时返回null
		} else {
			try {
				contentUri = Uri.withAppendedPath(contentUri, table);
                if(WXProvider.useContentResolver()) {
                    ret = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, sortOrder);
                } else {
                    initProvider();
                    ret = provider.query(contentUri, projection, selection, selectionArgs, sortOrder);
                }
			} catch (Exception e) {
				if (isDebugMode()) {
					throw new RuntimeException(e);
				} else {
					WxLog.w("DataBaseUtils", e);
				}
			}
		}

		return ret;
	}

	/**
	 * 异步执行
	 */
	public static void replaceAsync(final Context context, final Uri contentUri, final String table, final ContentValues values) {

		// The Runnable captures context, URI, table and the values object itself. The method
		// returns before any write happens and reports no failure to its caller.
		getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					// The flag is written into the caller's ContentValues when the Runnable runs,
					// not when the method is called. Only this method and replaceAllAsync add
					// _sqlReplace; otherwise they match insertAsync and bulkInsertAsync.
					values.put("_sqlReplace", true);
					if(WXProvider.useContentResolver()) {
						context.getContentResolver().insert(Uri.withAppendedPath(contentUri, table), values);
					} else {
						initProvider();
						provider.insert(Uri.withAppendedPath(contentUri, table), values);
					}
				} catch (Exception e) {
					if (isDebugMode()) {
						throw new RuntimeException(e);
					} else {
						WxLog.w("DataBaseUtils", e);
					}
				}
			}
		});

	}

	/**
	 * 异步执行
	 */
	public static void replaceAllAsync(final Context context, final Uri contentUri, final String table, final ContentValues[] valuesArray) {

		getMainHandler().post(new Runnable() {
			@Override
            public void run() {
				try {
					// Marks every element before the single bulkInsert, changing the caller's
					// array contents at run time.
					for (ContentValues values : valuesArray) {
						values.put("_sqlReplace", true);
					}
					if(WXProvider.useContentResolver()) {
						context.getContentResolver().bulkInsert(Uri.withAppendedPath(contentUri, table), valuesArray);
					} else {
						initProvider();
						provider.bulkInsert(Uri.withAppendedPath(contentUri, table), valuesArray);
					}
				} catch (Exception e) {
					if (isDebugMode()) {
						throw new RuntimeException(e);
					} else {
						WxLog.w("DataBaseUtils", e);
					}
				}
			}
		});

	}

	/**
	 * 异步执行
	 */
	public static void insertRecordsAsync(final Context context, final Uri contentUri, final String table, final List<ContentValuesSource> records) {

		getMainHandler().post(new Runnable() {
			@Override
            public void run() {
				try {
					// getContentValues is called on each record when the Runnable runs, so the
					// rows reflect each record's state at that moment. The list is read by index,
					// so its size must not change before then.
					ContentValues[] valuess = new ContentValues[records.size()];
					int size = records.size();
					for(int i = 0; i < size; i++) {
						valuess[i] = records.get(i).getContentValues();
					}
					if(WXProvider.useContentResolver()) {
						context.getContentResolver().bulkInsert(Uri.withAppendedPath(contentUri, table), valuess);
					} else {
						initProvider();
						provider.bulkInsert(Uri.withAppendedPath(contentUri, table), valuess);
					}
				} catch (Exception e) {
					if (isDebugMode()) {
						throw new RuntimeException(e);
					} else {
						WxLog.w("DataBaseUtils", e);
					}
				}
			}
		});
	}

	/**
	 * 异步执行
	 */
	public static void insertAsync(final Context context, final Uri contentUri, final String table, final ContentValues values) {

		getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					if(WXProvider.useContentResolver()) {
						context.getContentResolver().insert(Uri.withAppendedPath(contentUri, table), values);
					} else{
						initProvider();
						provider.insert(Uri.withAppendedPath(contentUri, table), values);
					}
				} catch (Exception e) {
					if (isDebugMode()) {
						throw new RuntimeException(e);
					} else {
						WxLog.w("DataBaseUtils", e);
					}
				}
			}
		});

	}

	/**
	 * 同步执行: the rows are stored when this returns, so a query right after it finds them.
	 */
	public static void bulkInsert(Context context, Uri contentUri, String table, ContentValues[] values) {
		// Unlike bulkInsertAsync, this runs on the caller's thread. Outside debug mode a failure
		// is only logged, so the caller gets no sign that nothing was stored.
		try {
			if(WXProvider.useContentResolver()) {
				context.getContentResolver().bulkInsert(Uri.withAppendedPath(contentUri, table), values);
			} else {
				initProvider();
				provider.bulkInsert(Uri.withAppendedPath(contentUri, table), values);
			}
		} catch (Exception e) {
			if (isDebugMode()) {
				throw new RuntimeException(e);
			} else {
				WxLog.w("DataBaseUtils", e);
			}
		}
	}

	/**
	 * 异步执行
	 */
	public static void bulkInsertAsync(final Context context, final Uri contentUri, final String table, final ContentValues[] values) {

		getMainHandler().post(new Runnable() {
			@Override
            public void run() {
				try {
					if(WXProvider.useContentResolver()) {
						context.getContentResolver().bulkInsert(Uri.withAppendedPath(contentUri, table), values);
					} else {
						initProvider();
						provider.bulkInsert(Uri.withAppendedPath(contentUri, table), values);
					}
				} catch (Exception e) {
					if (isDebugMode()) {
						throw new RuntimeException(e);
					} else {
						WxLog.w("DataBaseUtils", e);
					}
				}
			}
		});

	}

	/**
	 * 异步执行
	 */
	public static void updateAsync(final Context context, final Uri contentUri, final String table, final String where, final String[] whereArgs, final ContentValues values) {

		getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					if(WXProvider.useContentResolver()) {
						context.getContentResolver().update(Uri.withAppendedPath(contentUri, table), values, where, whereArgs);
					} else {
						initProvider();
						provider.update(Uri.withAppendedPath(contentUri, table), values, where, whereArgs);
					}
				} catch (Exception e) {
					if (isDebugMode()) {
						throw new RuntimeException(e);
					} else {
						WxLog.w("DataBaseUtils", e);
					}
				}
			}
		});

	}

	/**
	 * 异步执行
	 */
	public static void insertRecordAsync(final Context context, final Uri contentUri, final String table, final ContentValuesSource source) {
		getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					if(WXProvider.useContentResolver()) {
						// The source is asked for its values on the handler thread at run time, so
						// changes made to it before then are included.
						context.getContentResolver().insert(Uri.withAppendedPath(contentUri, table), source.getContentValues());
					} else {
						initProvider();
						provider.insert(Uri.withAppendedPath(contentUri, table), source.getContentValues());
					}
				} catch (Exception e) {
					if (isDebugMode()) {
						throw new RuntimeException(e);
					} else {
						WxLog.w("DataBaseUtils", e);
					}
				}
			}
		});
	}

	/**
	 * 异步执行
	 */
	public static void deleteAsync(final Context context, final Uri contentUri, final String table, final String where, final String[] whereArgs) {
		getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					if(WXProvider.useContentResolver()) {
						context.getContentResolver().delete(Uri.withAppendedPath(contentUri, table), where, whereArgs);
					} else {
						initProvider();
						provider.delete(Uri.withAppendedPath(contentUri, table), where, whereArgs);
					}
				} catch (Exception e) {
					if (isDebugMode()) {
						throw new RuntimeException(e);
					} else {
						WxLog.w("DataBaseUtils", e);
					}
				}
			}
		});
	}
	
	// 不通过ContentResolver访问时，创建本地WXProvider实例
	static void initProvider() {
		// The unlocked check skips the lock once a provider exists, and the second check inside
		// the lock stops two threads from both creating one. init() runs on a local variable
		// before assignment, so no thread picks up an uninitialised provider. When the
		// ContentResolver path is on, nothing is created.
		if(!WXProvider.useContentResolver() && provider == null) {
			synchronized (ContentProviderHelper.class) {
				if (provider == null) {
					WXProvider p = new WXProvider();
					p.init();
					provider = p;
				}
			}
		}
	}
}
