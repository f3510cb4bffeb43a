/*
 * Maps UploadRecord objects to rows of a table reached through a content URI, and back. Writes
 * turn a record into ContentValues with toContentValues and hand them to the base class under a
 * file_id filter. Lookups pass a path filter to queryOne and rely on cursorToRecord to rebuild the
 * record.
 */
package com.alibaba.mobileim.gingko.model.upload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.alibaba.mobileim.channel.filecache.UploadRecord;

public class FileRecordStore extends DatabaseTableBase<UploadRecord> implements FileRecordRepository {

	public FileRecordStore(Context context, Uri baseUri, String tableName) {
		super(context, baseUri, tableName);
	}

	@Override
	public boolean insert(UploadRecord record) {
		return super.insert(record);
	}

	@Override
	public boolean update(final UploadRecord record){
		String whereCluse = "file_id=?";
		// The record's fileName field carries the file_id column value, as cursorToRecord and
		// toContentValues show, so it serves as the match key here.
		String fileName = record.fileName;
		//更新对象数据
		ContentValues values = toContentValues(record);
		return super.update(contentUri, values, whereCluse, new String[] { fileName });
	}

	@Override
	public boolean deleteByFileId(String fileId) {
		return super.delete(contentUri, "file_id=?", new String[] {fileId});
	}

	@Override
	public UploadRecord findByPath(String filePath) {
		return super.queryOne("path=?", new String[] { filePath });
	}

	//	根据数据游标返回数据对象
	@Override
	public UploadRecord cursorToRecord(Cursor cursor) {
		UploadRecord record = new UploadRecord();
		record.status = cursor.getInt(cursor.getColumnIndex("_id"));
		record.filePath = cursor.getString(cursor.getColumnIndex("path"));
		// Reading file_id into fileName keeps records built here usable as keys for update and
		// deleteByFileId.
		record.fileName = cursor.getString(cursor.getColumnIndex("file_id"));
		record.offset = cursor.getLong(cursor.getColumnIndex("position"));
		record.sequence = cursor.getInt(cursor.getColumnIndex("block_order"));
		return record;
	}

	//	生成指定数据对象的键值对
	@Override
	public ContentValues toContentValues(UploadRecord record) {
		ContentValues values = new ContentValues();
		// Null fields and a blank path or file id are left out, so an update leaves those columns
		// as they were.
		if (record.sequence != null)
			values.put("block_order", record.sequence);
		if (record.offset != null)
			values.put("position", record.offset);
		if (record.filePath != null && !record.filePath.equalsIgnoreCase(""))
			values.put("path", record.filePath);
		if (record.fileName != null && !record.fileName.equalsIgnoreCase(""))
			values.put("file_id", record.fileName);
		return values;
	}

}
