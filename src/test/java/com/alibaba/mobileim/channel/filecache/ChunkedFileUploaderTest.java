/*
 * Checks that ChunkedFileUploader can resume an upload that stopped partway, that it uploads a
 * tiny file whole, and that it refuses a file whose check value does not match. The uploader keeps
 * its progress in an UploadRecordStore. Here that is the in-memory Store, shared between two
 * uploader instances so the second can pick up the offset the first left behind. Progress reaches
 * the Result callback through onProgress, and the final server reply reaches it as a JSON string
 * in values[0].
 */
package com.alibaba.mobileim.channel.filecache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.alibaba.mobileim.channel.ChannelTestSupport;
import com.alibaba.mobileim.channel.ChannelTestSupport.Result;
import com.alibaba.mobileim.channel.HttpChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChunkedFileUploaderTest {

	/** The store the model keeps upload records in, in memory. */
	static class Store implements UploadRecordStore {
		/**
		 * Records are keyed by the file's absolute path, so findRecord only works if each record's
		 * filePath holds that same path.
		 */
		final Map<String, UploadRecord> records = new HashMap<String, UploadRecord>();

		public UploadRecord findRecord(File file) {
			return records.get(file.getAbsolutePath());
		}

		public boolean insertRecord(UploadRecord record) {
			records.put(record.filePath, record);
			return true;
		}

		public boolean updateRecord(UploadRecord record) {
			return insertRecord(record);
		}

		public boolean deleteRecord(String fileName) {
			// Iterates over a copy because entries are removed from the map inside the loop; every
			// record with a matching fileName is dropped.
			for (UploadRecord r : new ArrayList<UploadRecord>(records.values())) {
				if (r.fileName.equals(fileName)) {
					records.remove(r.filePath);
				}
			}
			return true;
		}
	}

	/**
	 * Writes 50000 bytes from a Random seeded with 7, so the file is the same on every run and
	 * gives the same offsets.
	 */
	private static File file(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		byte[] data = new byte[50000];
		new Random(7).nextBytes(data);
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file;
	}

	@Test
	public void uploadBrokenOffResumesFromItsStoredRecord() throws Exception {
		ChannelTestSupport.bind();
		String url = HttpChannel.getServerUrl() + "/upload";
		File file = file("kettle.jpg");
		Store store = new Store();
		final List<Integer> reports = new ArrayList<Integer>();
		// The third progress report throws, which ends upload() with the exception partway through
		// the file.
		Result first = new Result() {
			@Override
			public void onProgress(int p) {
				reports.add(p);
				if (reports.size() == 3) {
					throw new IllegalStateException("app killed");
				}
			}
		};
		try {
			new ChunkedFileUploader(url, file, new HashMap<String, String>(), store, first).upload();
			fail();
		} catch (IllegalStateException expected) {
		}
		// The record outlives the exception with offset 20460 of 50000 bytes, which is where the
		// second uploader must go on from.
		assertEquals(20460L, (long) store.findRecord(file).offset);

		Result second = new Result() {
			@Override
			public void onProgress(int p) {
				reports.add(p);
			}
		};
		new ChunkedFileUploader(url, file, new HashMap<String, String>(), store, second).upload();
		JSONObject done = new JSONObject((String) second.await().values[0]);
		assertTrue(done.getBoolean("complete"));
		assertEquals(3, done.getInt("chunks"));
		// Index 3 is the first report of the resumed run, since the first run made three; 40 is
		// what 20460 of 50000 bytes gives as a whole percentage (40.92).
		assertEquals(Integer.valueOf(40), reports.get(3));
		// A finished upload deletes its record, so a later upload of the same file starts again
		// from zero.
		assertNull(store.findRecord(file));
	}

	@Test
	public void oneByteFileIsUploadedWhole() throws Exception {
		ChannelTestSupport.bind();
		// A single-byte file checks the edge where the whole file fits in one chunk.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dot.jpg");
		FileOutputStream out = new FileOutputStream(file);
		out.write(7);
		out.close();
		Result result = new Result();
		new ChunkedFileUploader(HttpChannel.getServerUrl() + "/upload", file, new HashMap<String, String>(), new Store(), result).upload();
		assertTrue(new JSONObject((String) result.await().values[0]).getBoolean("complete"));
	}

	@Test
	public void fileFailingItsCheckIsRefusedAndItsRecordDropped() throws Exception {
		ChannelTestSupport.bind();
		File file = file("mug.jpg");
		Store store = new Store();
		Map<String, String> params = new HashMap<String, String>();
		// A filecrc that does not match the file's contents makes the server answer 409; the
		// uploader then reports the error and leaves the store empty.
		params.put("filecrc", "12345");
		Result result = new Result();
		new ChunkedFileUploader(HttpChannel.getServerUrl() + "/upload", file, params, store, result).upload();
		assertEquals(409, result.await().code);
		assertTrue(store.records.isEmpty());
	}
}
