/*
 * Persistence for UploadRecord: lookup by File, insert, an update after each accepted chunk, and
 * deletion by upload name.
 */
package com.alibaba.mobileim.channel.filecache;

import java.io.File;

/**
 * 文件分片上传时的操作记录，通过文件名称记录上传的offset，下次文件重传时以offset作为上传的文件位置
 */
public interface UploadRecordStore {

	UploadRecord findRecord(File file);
	boolean insertRecord(UploadRecord record);
	boolean updateRecord(UploadRecord record);
	boolean deleteRecord(String fileName);
}
