/*
 * Uploads a file to a URL as a series of multipart POST requests, one per fixed-size block, and
 * can resume an interrupted upload. upload looks up or creates an UploadRecord through the
 * UploadRecordStore, reads each block with readBlock and sends it with uploadChunk. It saves the
 * advanced offset and sequence after every accepted chunk, so a later call continues from there.
 * uploadChunk reports its own failures to the callback and leaves the server's reply or the error
 * text in errorMessage, which upload returns as bytes. Statistics events are sent only when the
 * app id is 2, 3 or 8.
 */
package com.alibaba.mobileim.channel.filecache;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.taobao.statistic.TBS;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ChunkedFileUploader {
	private static final String TAG = ChunkedFileUploader.class.getSimpleName();
	/**
	 * Keyed by file extension, with upper and lower case listed separately because the lookup is
	 * case-sensitive; the null key holds the type used when the name has no dot.
	 */
	private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();
	/**
	 * Holds the body of the last server reply after success, or the error text after a failure;
	 * upload passes it to onSuccess and returns it.
	 */
	private String errorMessage;
	private String url;
	private File file;
	private Map<String, String> params;
	private UploadRecordStore recordStore;
	private IWxCallback callback;
	/**
	 * Used both as the read size and as the offset step, so a 50000-byte file goes out as chunks
	 * at offsets 0, 20460 and 40920.
	 */
	private int blockSize = 20460;
	/**
	 * A random boundary per instance; the Content-Type header and every part of each request must
	 * use this same value.
	 */
	private String boundary = UUID.randomUUID().toString().replace("-", "");

	static {
		MIME_TYPES.put(null, "image/jpep");
		MIME_TYPES.put("jpg", "image/jpep");
		MIME_TYPES.put("JPG", "image/jpep");
		MIME_TYPES.put("jpeg", "image/jpep");
		MIME_TYPES.put("JPEG", "image/jpep");
		MIME_TYPES.put("png", "image/png");
		MIME_TYPES.put("PNG", "image/png");
		MIME_TYPES.put("amr", "application/octet-stream");
		MIME_TYPES.put("AMR", "application/octet-stream");
		MIME_TYPES.put("zip", "application/zip");
		MIME_TYPES.put("ZIP", "application/zip");
		MIME_TYPES.put("rar", "application/zip");
		MIME_TYPES.put("RAR", "application/zip");
	}

	public ChunkedFileUploader(String url, File file, Map<String, String> params, UploadRecordStore recordStore,
			IWxCallback callback) {
		this.url = url;
		this.file = file;
		this.params = params;
		this.callback = callback;
		this.recordStore = recordStore;
	}

	/**
	 * The computed CRC is written back into the caller's params map, so the same map carries
	 * filecrc into every chunk request.
	 */
	public byte[] upload() {
		String fileCrc = params.get("filecrc");
		if (TextUtils.isEmpty(fileCrc)) {
			fileCrc = WXUtil.getCRC32(file);
			params.put("filecrc", fileCrc);
		}
		boolean success = true;
		long fileLength = file.length();
		// An empty file, or a missing one (whose length is 0), is rejected with error 996 before
		// any record is created.
		if (fileLength <= 0) {
			success = false;
			errorMessage = "file length is zero, please check!";
			callback.onError(996, errorMessage);
		} else {
			long offset = 0L;
			int sequence = 0;
			// 设置文件名的优先级
			String fileName = params.get("filename");
			// An existing record resumes at its saved offset and sequence. A new one takes the
			// given filename, or the file name plus a millisecond suffix, and that name is sent as
			// the filename field.
			UploadRecord record = this.recordStore.findRecord(file);
			if (null == record) {
				record = new UploadRecord();
				record.sequence = 0;
				record.offset = 0L;
				record.fileName = fileName == null ? file.getName() + "__" + System.currentTimeMillis() : fileName;
				record.filePath = file.getAbsolutePath();
				this.recordStore.insertRecord(record);
			} else {
				offset = record.offset;
				sequence = record.sequence;
			}
			if (null != this.callback) {
				// The first progress value reflects a resumed upload, e.g. offset 20460 of 50000
				// bytes reports 40.
				int c = (int) ((offset * 100) / fileLength);
				this.callback.onProgress(c);
			}
			boolean finish = false;
			// The loop runs while any byte remains unsent, so a one-byte file sends one chunk.
			while (offset < fileLength && !finish) {
				byte[] bytes = this.readBlock(offset, this.blockSize);
				// readBlock returns null on a read failure or at end of file; the upload stops
				// with error 998 and the record keeps its last saved offset.
				if (null == bytes) {
					success = false;
					errorMessage = "read block from position:" + offset + " cause error in file:" + file.getAbsolutePath();
					if (null != this.callback) {
						callback.onError(998, errorMessage);
					}

					int type = IMChannel.getAppId();
					if (type == 2 || type == 3 || type == 8) {
						TBS.Ext.commitEvent("file_chunk_upload", 24222, 400, 998, errorMessage);

						if (sequence > 0) {
							TBS.Ext.commitEvent("file_chunk_upload", 24222, 2, fileCrc, offset);
						}
						else {
							TBS.Ext.commitEvent("file_chunk_upload", 24222, 3, fileCrc);
						}
					}
					finish = true;
				} else {
					long start = offset;
					// end is inclusive and clamped to the last byte: with 50000 bytes and offset
					// 40920 the sum 61380 exceeds the length, so end is 49999.
					long end = (offset + this.blockSize) > fileLength ? (fileLength - 1) : (offset + this.blockSize - 1);
					success = this.uploadChunk(sequence, start, end, bytes, record.fileName);
					if (success) {
						// The offset advances by the full block size even after the short last
						// block, which pushes it past the file length and ends the loop.
						offset += this.blockSize;
						if (null != this.callback) {
							// Progress uses end + 1, so the last chunk reports 100, e.g. (49999 +
							// 1) * 100 / 50000.
							int p = (int) (((end + 1) * 100) / fileLength);
							this.callback.onProgress(p);
						}
						record.offset = offset;
						record.sequence = ++sequence;
						// Saving after every accepted chunk lets a later call resume at the next
						// block instead of the start.
						this.recordStore.updateRecord(record);
					} else {

						int type = IMChannel.getAppId();
						if (type == 2 || type == 3 || type == 8) {
							if (sequence > 0) {
								TBS.Ext.commitEvent("file_chunk_upload", 24222, 2, fileCrc, offset);
							}
							else {
								TBS.Ext.commitEvent("file_chunk_upload", 24222, 3, fileCrc);
							}
						}

						// A rejected chunk stops the loop; uploadChunk has already reported the
						// error to the callback.
						finish = true;
					}
				}
			}
			if (success) {
				if (null != this.callback) {
					this.callback.onProgress(100);
					// errorMessage here holds the reply body of the last chunk, which the callback
					// receives as the upload result.
					this.callback.onSuccess(errorMessage);
					// 上传成功后删除上传记录，以防止文件上传成功又重新上传
					this.recordStore.deleteRecord(record.fileName);
				}

				int type = IMChannel.getAppId();
				if (type == 2 || type == 3 || type == 8) {
					TBS.Ext.commitEvent("file_chunk_upload", 24222, 1, fileCrc);
				}

				WxLog.d("file_chunk_upload", "24222--1--" + fileCrc);
			}
		}
		// Returns the last reply body or the error text as bytes, or null when neither was set.
		return null == errorMessage ? null : errorMessage.getBytes();
	}

	/**
	 * Sends one block as a multipart form: each params entry as a field, then filename and
	 * sequence fields when params lacks them (only if params is non-empty), then the file part.
	 * Returns true only for HTTP 200, 206 or 302.
	 */
	private boolean uploadChunk(long sequence, long start, long end, byte[] part, String fileName) {
		boolean success = true;
		HttpURLConnection connection = null;
		OutputStream output = null;
		InputStream input = null;
		int[] respCode = new int[1];
		// 当前网络状态在一次请求开始之前就能够知道
		int type = IMChannel.getAppId();
		try {
			URL requestUrl = new URL(url);
			long start1 = System.currentTimeMillis();
			connection = (HttpURLConnection) requestUrl.openConnection();
			// 设置阻塞等待时间为30秒
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			connection.setRequestProperty("Accept-Charset", "utf-8");
			// Gives the inclusive byte span and the total size, e.g. bytes 0-20459/50000 for the
			// first chunk of a 50000-byte file.
			String crSpec = " bytes " + start + "-" + end + "/" + file.length();
			connection.setRequestProperty("Content-Range", crSpec);
			connection.connect();

			long start2 = System.currentTimeMillis();
			WxLog.d(TAG, "connecting spent time:" + (start2 - start1));

			output = connection.getOutputStream();

			if (null != params && params.size() > 0) {
				Set<String> keys = params.keySet();
				Iterator<String> it = keys.iterator();
				while (it.hasNext()) {
					String key = it.next();
					StringBuilder builder = new StringBuilder();
					builder.append("--").append(boundary).append("\r\n");
					builder.append("Content-Disposition: form-data; name=\"").append(key).append("\"").append("\r\n");
					builder.append("\r\n");
					builder.append(params.get(key)).append("\r\n");
					output.write(builder.toString().getBytes());
				}
				if (!params.containsKey("filename")) {
					StringBuilder builder = new StringBuilder();
					builder.append("--").append(boundary).append("\r\n");
					builder.append("Content-Disposition: form-data; name=\"").append("filename")
							.append("\"").append("\r\n");
					builder.append("\r\n");
					builder.append(fileName).append("\r\n");
					output.write(builder.toString().getBytes());
				}
				if (!params.containsKey("sequence")) {
					StringBuilder builder = new StringBuilder();
					builder.append("--").append(boundary).append("\r\n");
					builder.append("Content-Disposition: form-data; name=\"").append("sequence").append("\"")
							.append("\r\n");
					builder.append("\r\n");
					builder.append(sequence).append("\r\n");
					output.write(builder.toString().getBytes());
				}
			}
			StringBuilder builder = new StringBuilder();
			builder.append("--" + boundary + "\r\n");
			builder.append(String.format("Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"",
					"file", file.getAbsolutePath()) + "\r\n");
			// getMimeType yields null for an extension not in the table, and that is written as
			// the text null.
			builder.append("Content-Type:" + getMimeType(file) + "\r\n");
			builder.append("\r\n");
			output.write(builder.toString().getBytes());
			output.write(part);
			output.write("\r\n".getBytes());
			// The closing boundary ends with two dashes, which marks the last part of the form.
			output.write(("--" + boundary + "--\r\n").getBytes());
			output.write("\r\n".getBytes());
			output.flush();

			long start3 = System.currentTimeMillis();
			respCode[0] = connection.getResponseCode();
			WxLog.d(TAG, "send content spent time:" + (start3 - start2));

			if (respCode[0] == HttpURLConnection.HTTP_OK || respCode[0] == HttpURLConnection.HTTP_PARTIAL
					|| respCode[0] == HttpURLConnection.HTTP_MOVED_TEMP) {
				input = connection.getInputStream();
				ByteArrayOutputStream result = new ByteArrayOutputStream();
				byte[] buff = new byte[512];
				int len = 0;
				while ((len = input.read(buff)) != -1) {
					result.write(buff, 0, len);
				}
				// An accepted chunk's reply body replaces errorMessage, so after the last chunk it
				// holds the final server reply.
				errorMessage = new String(result.toByteArray());

				if (type == 2 || type == 3 || type == 8) {
					TBS.Ext.commitEvent("file_chunk_upload", 24222, 0, respCode[0]);
				}

			} else {
				success = false;
				// A 409 reply deletes the upload record by name, which discards the saved offset.
				if (respCode[0] == HttpURLConnection.HTTP_CONFLICT) {
					if (type == 2 || type == 3 || type == 8) {
						TBS.Ext.commitEvent("file_chunk_upload", 24222, 400, respCode[0], "crc不合法");
					}
					this.callback.onError(respCode[0], "上传文件验证不合法");
					this.recordStore.deleteRecord(fileName);
				} else if (respCode[0] == HttpURLConnection.HTTP_GONE) {

					if (type == 2 || type == 3 || type == 8) {
						TBS.Ext.commitEvent("file_chunk_upload", 24222, 400, respCode[0], "token过期");
					}
					// Unlike 409, a 410 reply keeps the record, so its saved offset remains for a
					// later call.
					this.callback.onError(respCode[0], "token 过期");
				} else if (respCode[0] == 205) {
					// 205 is outside the accepted codes, but its body is still read from the input
					// stream; the record is deleted and the body is passed to onError.
					input = connection.getInputStream();
					this.recordStore.deleteRecord(fileName);

					ByteArrayOutputStream result = new ByteArrayOutputStream();
					byte[] buff = new byte[512];
					int len = 0;
					while ((len = input.read(buff)) != -1) {
						result.write(buff, 0, len);
					}
					errorMessage = new String(result.toByteArray());
					this.callback.onError(respCode[0], errorMessage);
					if (type == 2 || type == 3 || type == 8) {
						TBS.Ext.commitEvent("file_chunk_upload", 24222, 400, respCode[0], "单块存储错误");
					}
				} else {

					if (type == 2 || type == 3 || type == 8) {
						TBS.Ext.commitEvent("file_chunk_upload", 24222, 400, respCode[0]);
					}
					// Other codes read the error stream, which can be null; in that case a fixed
					// message is reported instead.
					input = connection.getErrorStream();
					if (null != input) {
						ByteArrayOutputStream result = new ByteArrayOutputStream();
						byte[] buff = new byte[512];
						int len = 0;
						while ((len = input.read(buff)) != -1) {
							result.write(buff, 0, len);
						}
						errorMessage = new String(result.toByteArray());
						if (null != callback)
							callback.onError(respCode[0], errorMessage);
					} else if (null != callback) {
						callback.onError(respCode[0], "unknow error!");
					}
				}
			}
		} catch (SocketTimeoutException e) {
			// A timeout is reported as 997 and any other exception as 999, each keeping the
			// exception text in errorMessage.
			errorMessage = e.toString();
			success = false;
			if (null != this.callback) {
				this.callback.onError(997, errorMessage);
			}
			
			if (type == 2 || type == 3 || type == 8) {
				TBS.Ext.commitEvent("file_chunk_upload", 24222, 400, 997, "连接超时");
			}
		} catch (Exception e) {
			errorMessage = e.toString();
			success = false;
			if (null != this.callback) {
				this.callback.onError(999, errorMessage);
			}					
			
			if (type == 2 || type == 3 || type == 8) {
				TBS.Ext.commitEvent("file_chunk_upload", 24222, 400, 999, e.getMessage());
			}
		} finally {
			// Streams and the connection are closed on every path; close failures are ignored
			// because success is already decided.
			if (null != input) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
			if (null != output) {
				try {
					output.close();
				} catch (IOException e) {
				}
			}
			if (null != connection) {
				connection.disconnect();
			}
		}
		return success;
	}

	/**
	 * Opens the file again for each block and does a single read of up to size bytes from start,
	 * returning a copy of only the bytes read.
	 */
	private byte[] readBlock(long start, int size) {
		RandomAccessFile random = null;
		byte[] buff = new byte[size];
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] result = null;
		try {
			random = new RandomAccessFile(file, "r");
			random.seek(start);
			int len = random.read(buff);
			// A read at or past end of file returns -1, which leaves result null, the same as
			// after an exception.
			if (len != -1) {
				output.write(buff, 0, len);
				result = output.toByteArray();
			}
		} catch (Exception e) {
			WxLog.e(TAG, "getBlockBytes cause error:" + e.toString());
		} finally {
			if (null != random) {
				try {
					random.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}

	private String getMimeType(File file) {
		String filename = file.getName();
		// Takes the text after the last dot, e.g. photo.PNG gives PNG; a name with no dot uses the
		// null-key default.
		int index = filename.lastIndexOf(".");
		String mimeType = null;
		if (index == -1) {
			// 没有后缀名时使用默认类型
			mimeType = MIME_TYPES.get(null);
		} else {
			String ext = filename.substring(index + 1);
			mimeType = MIME_TYPES.get(ext);
		}
		return mimeType;
	}
}
