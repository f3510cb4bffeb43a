/*
 * Holds one part of a multipart upload: a form field name, a file name and a MIME type, plus
 * content taken from a stream, a file or a byte array depending on which constructor is used.
 */
package com.ixtelin.online.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class UploadPart {
	private InputStream stream;
	private byte[] bytes;
	private File file;
	private String name;
	private int length;
	private String fileName;
	private String mimeType = "application/octet-stream";

	/**
	 * Only this constructor sets length; the other two leave it at 0. It also assigns mimeType as
	 * given, so passing null here replaces the octet-stream default.
	 */
	public UploadPart(InputStream stream, int length, String name, String fileName, String mimeType) {
		this.stream = stream;
		this.length = length;
		this.name = name;
		this.fileName = fileName;
		this.mimeType = mimeType;
	}

	public UploadPart(String name, File file, String fileName, String mimeType) {
		this.name = name;
		this.fileName = fileName;
		this.file = file;
		// The file is opened here, at construction; if it can't be found, the stack trace is
		// printed and stream stays null while file is still kept.
		try {
			this.stream = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (mimeType != null)
			this.mimeType = mimeType;
	}

	public UploadPart(String name, byte[] bytes, String fileName, String mimeType) {
		this.bytes = bytes;
		this.name = name;
		this.fileName = fileName;
		if (mimeType != null)
			this.mimeType = mimeType;
	}

	public int getLength() {
		return length;
	}

	public File getFile() {
		return file;
	}

	public InputStream getStream() {
		return stream;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

}
