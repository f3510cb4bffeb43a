// Stands in for the obfuscated HTTP client library's HttpException (com.c.a.d.c_2): the failure
// handed to a callback, with the HTTP status code, or 0 when no response came.
package com.c.a.d;

public class c_2 extends Exception {
	private final int code;

	public c_2(int code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	/** The HTTP status code, or 0 when the request failed before any response. */
	public int a() {
		return code;
	}
}
