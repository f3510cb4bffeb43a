// Stands in for Universal Image Loader's LoadedFrom under its obfuscated name (com.e.a.b.a.f):
// where a displayed bitmap came from, with the served library's value names.
package com.e.a.b.a;

public enum f {
	NETWORK, DISC_CACHE, MEMORY_CACHE
}
