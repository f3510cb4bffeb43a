// Stands in for the obfuscated HTTP client library's request parameters (com.c.a.*, which no
// registry serves under these names): string pairs, sent in the query of a GET or as a
// form-encoded body of a POST.
package com.c.a.e;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	private final List<String[]> pairs = new ArrayList<String[]>();

	/**
	 * Adds a parameter; the same key may be added more than once. A null value is sent empty.
	 */
	public void d(String key, String value) {
		pairs.add(new String[] { key, value });
	}

	/**
	 * The pairs in the order added, as application/x-www-form-urlencoded text in UTF-8.
	 */
	public String encode() {
		StringBuilder text = new StringBuilder();
		try {
			for (String[] pair : pairs) {
				if (text.length() > 0) {
					text.append('&');
				}
				text.append(URLEncoder.encode(pair[0], "UTF-8")).append('=');
				if (pair[1] != null) {
					text.append(URLEncoder.encode(pair[1], "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return text.toString();
	}
}
