// Stands in for the obfuscated HTTP client library's multipart part content (com.c.a.e.b.b.a.*):
// what a part of a MultipartEntity holds.
package com.c.a.e.b.b.a;

import java.io.IOException;
import java.io.OutputStream;

public interface ContentBody {

	/** The file name sent with the part, or null for a plain field. */
	String getFilename();

	/** The part's Content-Type header value. */
	String getContentType();

	long getContentLength();

	void writeTo(OutputStream out) throws IOException;
}
