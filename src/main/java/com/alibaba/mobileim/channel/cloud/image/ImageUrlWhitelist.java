package com.alibaba.mobileim.channel.cloud.image;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The url patterns (from the IM config) of images that may be cached.
 */
public class ImageUrlWhitelist {
	/**
	 * The field is volatile because setPatterns swaps in a whole new list. Readers see either the
	 * old list or the new one, never one still being filled.
	 */
	private static volatile List<Pattern> patterns = new ArrayList<Pattern>();

	/** Replaces the patterns; empty ones are skipped. */
	public static void setPatterns(String... regexes) {
		List<Pattern> list = new ArrayList<Pattern>();
		for (String regex : regexes) {
			if (!TextUtils.isEmpty(regex)) {
				// An invalid regex throws PatternSyntaxException, and the old patterns then stay
				// in place.
				list.add(Pattern.compile(regex));
			}
		}
		patterns = list;
	}
}
