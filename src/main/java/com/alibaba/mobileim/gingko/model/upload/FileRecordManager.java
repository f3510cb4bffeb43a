/*
 * Acts as the UploadRecordStore for upload records by passing each call to a FileRecordStore bound
 * to the model provider's file content URI and the given table name.
 */
package com.alibaba.mobileim.gingko.model.upload;

import android.content.Context;

import com.alibaba.mobileim.channel.filecache.UploadRecord;
import com.alibaba.mobileim.channel.filecache.UploadRecordStore;
import com.alibaba.mobileim.gingko.model.provider.ModelProvider;

import java.io.File;

public class FileRecordManager implements UploadRecordStore {
	private FileRecordRepository store;

	public FileRecordManager(Context context,String tableName) {
		// The field is still null whenever the constructor runs, so every manager builds its own
		// store for its table.
		if (store == null) {
			store = new FileRecordStore(context,ModelProvider.FileUris.contentUri,tableName);
		}
	}

	@Override
	public UploadRecord findRecord(File dest) {
		// Matches on the absolute path, so a relative File is resolved against the working
		// directory before the lookup; a null dest throws before the store is reached.
		return store.findByPath(dest.getAbsolutePath());
	}

	@Override
	public boolean updateRecord(UploadRecord newRecord) {
		return store.update(newRecord);
	}

	@Override
	public boolean insertRecord(UploadRecord newRecord) {
		return store.insert(newRecord);
	}

	@Override
	public boolean deleteRecord(String fileId) {
		return store.deleteByFileId(fileId);
	}

}
