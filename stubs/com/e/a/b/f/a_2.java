// Stands in for Universal Image Loader's ImageLoadingListener under its obfuscated name
// (com.e.a.b.f.a_2): told when a load starts, fails, completes or is cancelled.
package com.e.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

public interface a_2 {

	/** Loading started. */
	void a(String imageUri, View view);

	/** Loading failed. */
	void a(String imageUri, View view, com.e.a.b.a.b_2 failReason);

	/** Loading completed with this bitmap. */
	void a(String imageUri, View view, Bitmap loadedImage);

	/** Loading was cancelled. */
	void b(String imageUri, View view);
}
