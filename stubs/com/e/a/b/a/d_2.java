// Stands in for Universal Image Loader's ImageScaleType under its obfuscated name
// (com.e.a.b.a.d_2): the decoding scale types the app asks for, named as in the served library.
package com.e.a.b.a;

/**
 * Universal Image Loader's ImageScaleType also has NONE, NONE_SAFE, EXACTLY and EXACTLY_STRETCHED,
 * which this stub lacks.
 */
public enum d_2 {
	IN_SAMPLE_POWER_OF_2, IN_SAMPLE_INT
}
