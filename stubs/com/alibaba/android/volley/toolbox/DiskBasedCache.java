// Stands in for the image library's disk cache (com.alibaba.android.volley.toolbox.DiskBasedCache,
// which no registry serves under this name): each entry is a file under the cache's folder, named
// by its key's hash and holding the key, the times and the bytes.
package com.alibaba.android.volley.toolbox;

import android.os.Environment;

import com.alibaba.android.volley.Cache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DiskBasedCache implements Cache {
	private static DiskBasedCache instance;
	private final File root;

	public DiskBasedCache(File root) {
		this.root = root;
	}

	/** The shared cache, under "volley" on the external storage. */
	public static synchronized DiskBasedCache getInstance() {
		if (instance == null) {
			instance = new DiskBasedCache(new File(Environment.getExternalStorageDirectory(), "volley"));
		}
		return instance;
	}

	private File file(String key) {
		return new File(root, Integer.toHexString(key.hashCode()) + "-" + key.length());
	}

	@Override
	public synchronized Entry get(String key) {
		File file = file(key);
		if (!file.isFile()) {
			return null;
		}
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
			try {
				if (!key.equals(in.readUTF())) {
					return null;
				}
				Entry entry = new Entry();
				entry.ttl = in.readLong();
				entry.softTtl = in.readLong();
				entry.data = new byte[in.readInt()];
				in.readFully(entry.data);
				return entry;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public synchronized void put(String key, Entry entry) {
		root.mkdirs();
		try {
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file(key))));
			try {
				out.writeUTF(key);
				out.writeLong(entry.ttl);
				out.writeLong(entry.softTtl);
				out.writeInt(entry.data.length);
				out.write(entry.data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			file(key).delete();
		}
	}
}
