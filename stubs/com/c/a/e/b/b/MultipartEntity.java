// Stands in for the obfuscated HTTP client library's multipart entity (com.c.a.e.b.b.*): a
// multipart/form-data request body for Apache HttpClient, with an exact content length.
package com.c.a.e.b.b;

import com.c.a.e.b.b.a.ContentBody;

import org.apache.http.entity.AbstractHttpEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes each part as a boundary, a disposition header (with an optional filename) and a type
 * header, then the body and CRLF, and ends with the closing boundary. getContentLength sums these
 * same pieces, so both must change together. getContent buffers it all.
 */
public class MultipartEntity extends AbstractHttpEntity {
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private final String boundary = "----" + Long.toHexString(System.nanoTime());
	private final List<String> names = new ArrayList<String>();
	private final List<ContentBody> bodies = new ArrayList<ContentBody>();

	public MultipartEntity() {
		setContentType("multipart/form-data; boundary=" + boundary);
	}

	public void addPart(String name, ContentBody body) {
		names.add(name);
		bodies.add(body);
	}

	private byte[] header(int index) {
		ContentBody body = bodies.get(index);
		StringBuilder header = new StringBuilder("--").append(boundary).append("\r\n")
				.append("Content-Disposition: form-data; name=\"").append(names.get(index)).append('"');
		if (body.getFilename() != null) {
			header.append("; filename=\"").append(body.getFilename()).append('"');
		}
		header.append("\r\nContent-Type: ").append(body.getContentType()).append("\r\n\r\n");
		return header.toString().getBytes(UTF_8);
	}

	private byte[] closing() {
		return ("--" + boundary + "--\r\n").getBytes(UTF_8);
	}

	@Override
	public long getContentLength() {
		long length = closing().length;
		for (int i = 0; i < bodies.size(); i++) {
			length += header(i).length + bodies.get(i).getContentLength() + 2;
		}
		return length;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		for (int i = 0; i < bodies.size(); i++) {
			out.write(header(i));
			bodies.get(i).writeTo(out);
			out.write("\r\n".getBytes(UTF_8));
		}
		out.write(closing());
		out.flush();
	}

	@Override
	public InputStream getContent() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeTo(out);
		return new ByteArrayInputStream(out.toByteArray());
	}

	@Override
	public boolean isRepeatable() {
		return true;
	}

	@Override
	public boolean isStreaming() {
		return false;
	}
}
