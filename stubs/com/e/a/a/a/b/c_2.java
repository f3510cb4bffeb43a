// Stands in for Universal Image Loader's HashCodeFileNameGenerator under its obfuscated name
// (com.e.a.a.a.b.c_2): the cache file name of an image URI.
package com.e.a.a.a.b;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;

public class c_2 extends HashCodeFileNameGenerator {

	public String a(String imageUri) {
		return generate(imageUri);
	}
}
