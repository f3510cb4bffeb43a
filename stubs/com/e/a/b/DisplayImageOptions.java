// Stands in for Universal Image Loader's DisplayImageOptions under the obfuscated library's
// package (com.e.a.b, which no registry serves): it holds the served library's options, which
// the served ImageLoader uses. c_2 is the same class under its obfuscated name, with the builder.
package com.e.a.b;

public class DisplayImageOptions {
	final com.nostra13.universalimageloader.core.DisplayImageOptions options;

	DisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions options) {
		this.options = options;
	}
}
