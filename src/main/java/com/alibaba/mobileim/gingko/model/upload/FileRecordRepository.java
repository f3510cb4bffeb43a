/*
 * Lists the storage operations upload records need: insert, update, delete by file id, and lookup
 * by file path.
 */
package com.alibaba.mobileim.gingko.model.upload;

import com.alibaba.mobileim.channel.filecache.UploadRecord;

public interface FileRecordRepository {
	boolean insert(final UploadRecord record);

	boolean update(final UploadRecord unigueRecord);

	boolean deleteByFileId(final String fileId);

	UploadRecord findByPath(String filePath);

}
