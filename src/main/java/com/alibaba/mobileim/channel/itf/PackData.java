/*
 * Turns a packet's fields into bytes and back: a subclass writes its fields in pack and reads them
 * in unpack, and packData and unpackData run these over in-memory streams. A subclass must read
 * fields in the same order it wrote them.
 */
package com.alibaba.mobileim.channel.itf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Binary packet body: fields in order, big-endian numbers, strings as an int byte length and
 * UTF-8 bytes (length -1 for null).
 */
public abstract class PackData implements BinaryPacket {

	/**
	 * Empty by default, so a packet that is only received writes no bytes.
	 */
	protected void pack(DataOutputStream out) throws IOException {
	}

	/**
	 * Empty by default, so for a packet that is only sent, unpackData returns 0 for any non-null
	 * bytes.
	 */
	protected void unpack(DataInputStream in) throws IOException {
	}

	@Override
	public byte[] packData() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			pack(new DataOutputStream(bytes));
		} catch (IOException e) {
			// Writing to memory does not fail by itself, so an IOException here comes from a
			// subclass's pack and is rethrown unchecked.
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	@Override
	public int unpackData(byte[] in) {
		if (in == null) {
			return -1;
		}
		try {
			unpack(new DataInputStream(new ByteArrayInputStream(in)));
			return 0;
		} catch (IOException e) {
			// Bytes that end before every field is read raise EOFException, an IOException, so a
			// short packet gives -1.
			return -1;
		}
	}

	protected static void writeString(DataOutputStream out, String value) throws IOException {
		if (value == null) {
			out.writeInt(-1);
			return;
		}
		// The length counts bytes, not chars: "é" is 2 bytes in UTF-8, so 2 is written.
		byte[] bytes = value.getBytes("UTF-8");
		out.writeInt(bytes.length);
		out.write(bytes);
	}

	protected static String readString(DataInputStream in) throws IOException {
		int length = in.readInt();
		// Any negative length reads as null, not only -1.
		if (length < 0) {
			return null;
		}
		byte[] bytes = new byte[length];
		in.readFully(bytes);
		return new String(bytes, "UTF-8");
	}
}
