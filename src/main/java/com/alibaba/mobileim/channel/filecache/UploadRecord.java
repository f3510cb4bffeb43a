/*
 * Saved resume point of one chunked upload: name, path, offset and sequence.
 */
package com.alibaba.mobileim.channel.filecache;

public class UploadRecord {
    public Integer status;
	public String fileName;
	public String filePath;
	public Long offset;
	public Integer sequence;
}
