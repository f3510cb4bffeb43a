// Stands in for Universal Image Loader's disk cache interface under its obfuscated name
// (com.e.a.a.a.b_2): maps an image URI to its file. The configuration builder hands an
// implementation on to the served library as its DiskCache.
package com.e.a.a.a;

import java.io.File;

public interface b_2 {

	/** The file that holds (or will hold) the image of this URI. */
	File a(String imageUri);

	/** Told that the image of this URI has been saved in this file. */
	void a(String imageUri, File file);

	/** Deletes every cached file. */
	void a();
}
