// Stands in for the obfuscated HTTP client library's response info (com.c.a.e.e): what a
// successful request hands to its callback.
package com.c.a.e;

public class e<T> {
	/** The response body. */
	public final T a;

	public e(T result) {
		this.a = result;
	}
}
