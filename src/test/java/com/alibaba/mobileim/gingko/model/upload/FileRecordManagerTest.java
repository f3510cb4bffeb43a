/*
 * Checks that FileRecordManager, used as the upload record store, keeps an upload's offset in the
 * content provider under the account's path. An upload is stopped by a throwing progress callback,
 * and the stored offset is read back through the provider and through the manager. A second
 * uploader then resumes from that offset, and the test checks that the row is gone afterwards.
 */
package com.alibaba.mobileim.gingko.model.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.filecache.ChunkedFileUploader;
import com.alibaba.mobileim.gingko.model.provider.ModelProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileRecordManagerTest {

	/**
	 * Throws on the breakAt-th progress report. Because reports is pre-incremented from 0, breakAt
	 * 0 never matches and the upload runs to the end.
	 */
	static class Upload implements IWxCallback {
		final int breakAt;
		int reports;
		/**
		 * Set only by onSuccess; volatile so a read on the test thread sees a write made on
		 * another thread.
		 */
		volatile boolean done;

		Upload(int breakAt) {
			this.breakAt = breakAt;
		}

		public void onSuccess(Object... result) {
			done = true;
		}

		public void onError(int code, String info) {
		}

		public void onProgress(int progress) {
			if (++reports == breakAt) {
				throw new IllegalStateException("app killed");
			}
		}
	}

	/**
	 * Reads the "position" column of the first file row for the account, or returns -1 when the
	 * provider holds no row.
	 */
	static long storedOffset(Application app) {
		Cursor cursor = app.getContentResolver().query(Uri.withAppendedPath(ModelProvider.FileUris.contentUri, "cnhhupanlily"),
				null, null, null, null);
		long offset = cursor.moveToFirst() ? cursor.getLong(cursor.getColumnIndex("position")) : -1;
		cursor.close();
		return offset;
	}

	@Test
	public void anUploadBrokenOffResumesFromTheRecordKeptInTheProvider() throws Exception {
		// StandInServer.start() runs before any upload request is made.
		StandInServer.start();
		Application app = RuntimeEnvironment.getApplication();
		File file = new File(app.getCacheDir(), "kettle.jpg");
		byte[] data = new byte[50000];
		// Seed 3 fixes the file's 50000 bytes, so the break comes at the same offset on each run.
		new Random(3).nextBytes(data);
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		FileRecordManager records = new FileRecordManager(app, "cnhhupanlily");
		String url = HttpChannel.getServerUrl() + "/upload";
		try {
			new ChunkedFileUploader(url, file, new HashMap<String, String>(), records, new Upload(3)).upload();
			fail();
		} catch (IllegalStateException expected) {
		}
		// The offset is checked both by a direct provider query and by the manager, so the two
		// must read the same row.
		assertEquals(20460L, storedOffset(app));
		assertEquals(20460L, (long) records.findRecord(file).offset);

		Upload resumed = new Upload(0);
		new ChunkedFileUploader(url, file, new HashMap<String, String>(), records, resumed).upload();
		// done is read without waiting, so the success callback has already run by the time
		// upload() returns.
		assertEquals(true, resumed.done);
		assertNull(records.findRecord(file));
		// A completed upload removes the provider row, which makes storedOffset fall back to -1.
		assertEquals(-1L, storedOffset(app));
	}
}
