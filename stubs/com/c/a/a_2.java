// Stands in for the obfuscated HTTP client library's bitmap utility (com.c.a.a_2). Only
// ImageLoaders builds it, and nothing loads images through it: the app's images go through
// com.e.a (Universal Image Loader), so it just keeps its context.
package com.c.a;

import android.content.Context;

public class a_2 {
	private final Context context;

	public a_2(Context context) {
		this.context = context.getApplicationContext();
	}
}
