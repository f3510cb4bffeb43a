// Stands in for Universal Image Loader's BitmapDisplayer under its obfuscated name
// (com.e.a.b.c.a_2): puts a loaded bitmap into its target.
package com.e.a.b.c;

import android.graphics.Bitmap;

public interface a_2 {

	void a(Bitmap bitmap, com.e.a.b.e.a_2 imageAware, com.e.a.b.a.f loadedFrom);
}
