// Stands in for Universal Image Loader's logger L under its obfuscated name (com.e.a.c.d_2),
// handing on to the served library's L.
package com.e.a.c;

import com.nostra13.universalimageloader.utils.L;

public final class d_2 {

	private d_2() {
	}

	/** Logs a warning; args fill the message's format specifiers. */
	public static void c(String message, Object... args) {
		L.w(message, args);
	}

	/** Logs an error; args fill the message's format specifiers. */
	public static void b(String message, Object... args) {
		L.e(message, args);
	}
}
