// Stands in for Universal Image Loader's ImageAware under its obfuscated name (com.e.a.b.e.a_2):
// the target a displayer puts the loaded image into.
package com.e.a.b.e;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface a_2 {

	boolean a(Drawable drawable);

	boolean a(Bitmap bitmap);
}
