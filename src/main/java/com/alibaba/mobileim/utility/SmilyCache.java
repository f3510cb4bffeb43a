package com.alibaba.mobileim.utility;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.alibaba.mobileim.YWChannel;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The chat's smileys: the pictures aliwx_s001 to aliwx_s099, typed into text as their shortcuts
 * "/:001" to "/:099" and shown in place of them. There are no GIF smileys in this build
 * (gifResArray is null).
 */
public class SmilyCache {
	private static final int COUNT = 99;
	private static final Pattern SHORTCUT = Pattern.compile("/:(\\d{3})");
	private static SmilyCache instance;

	public int[] smileResArray = new int[COUNT];
	public int[] gifResArray;
	private final String[] shortCuts = new String[COUNT];
	private final String[] meanings = new String[COUNT];
	private final Map<Integer, Drawable> drawables = new HashMap<Integer, Drawable>();

	private SmilyCache() {
		Context context = YWChannel.getApplication();
		for (int i = 0; i < COUNT; i++) {
			// Locale.US keeps the digits ASCII, so i = 0 gives "001" for the resource name,
			// shortcut and meaning alike.
			String number = String.format(Locale.US, "%03d", i + 1);
			smileResArray[i] = ResourceLoader.getIdByName(context, "drawable", "aliwx_s" + number);
			shortCuts[i] = "/:" + number;
			meanings[i] = "[" + number + "]";
		}
	}

	/**
	 * Synchronized so two threads asking at once share one cache.
	 */
	public static synchronized SmilyCache getInstance() {
		if (instance == null) {
			instance = new SmilyCache();
		}
		return instance;
	}

	public String[] getShortCuts() {
		return shortCuts;
	}

	public String[] getMeanings() {
		return meanings;
	}

	/** The url of GIF smiley index; none in this build. */
	public String getGifSmilyUrl(int index) {
		return null;
	}

	/** text with its smiley shortcuts shown as size x size pictures; null when it has none. */
	public CharSequence getSmilySpan(Context context, String text, int size) {
		SpannableString span = null;
		Matcher matcher = SHORTCUT.matcher(text);
		while (matcher.find()) {
			// Three digits allow 000 to 999; "/:000" (index -1) and "/:100" and up stay plain
			// text.
			int index = Integer.parseInt(matcher.group(1)) - 1;
			if (index < 0 || index >= COUNT) {
				continue;
			}
			Drawable drawable = drawables.get(index);
			if (drawable == null) {
				drawable = context.getResources().getDrawable(smileResArray[index]);
				drawables.put(index, drawable);
			}
			// Each span gets its own copy, so setBounds does not resize the cached drawable or
			// earlier spans.
			Drawable shown = drawable.getConstantState().newDrawable(context.getResources());
			shown.setBounds(0, 0, size, size);
			// Made only on the first match, so text without smileys returns null.
			if (span == null) {
				span = new SpannableString(text);
			}
			span.setSpan(new ImageSpan(shown), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}

	/** Lets the smiley pictures go (when the chat pauses). */
	public void recycle() {
		drawables.clear();
	}
}
