// Stands in for the obfuscated HTTP client library's text part (com.c.a.e.b.b.a.g): a form field
// value, UTF-8 unless another charset is given.
package com.c.a.e.b.b.a;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class g implements ContentBody {
	private final byte[] content;
	private final Charset charset;

	public g(String text) {
		this(text, Charset.forName("UTF-8"));
	}

	public g(String text, Charset charset) {
		this.charset = charset;
		this.content = text.getBytes(charset);
	}

	@Override
	public String getFilename() {
		return null;
	}

	@Override
	public String getContentType() {
		return "text/plain; charset=" + charset.name();
	}

	@Override
	public long getContentLength() {
		return content.length;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		out.write(content);
	}
}
