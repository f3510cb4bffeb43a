// Plain stand-in for an analytics agent (com.h.a.g, an obfuscated reporting SDK that can't be
// had): it reports nothing and keeps what it is given, so a test can read it.
package com.h.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class g {
	/** The values of each event given, by event id, in the order given. */
	public static final Map<String, List<Map<String, String>>> events =
			new LinkedHashMap<String, List<Map<String, String>>>();
	/** The class name of the screen last resumed, or null once it has paused. */
	public static String resumed;

	private g() {
	}

	/** The screen resumed. */
	public static synchronized void b(Context context) {
		resumed = context.getClass().getName();
	}

	/** The screen paused. */
	public static synchronized void a(Context context) {
		if (context.getClass().getName().equals(resumed)) {
			resumed = null;
		}
	}

	/** An event happened, with these values. */
	public static synchronized void a(Context context, String eventId, Map<String, String> values) {
		List<Map<String, String>> list = events.get(eventId);
		if (list == null) {
			list = new ArrayList<Map<String, String>>();
			events.put(eventId, list);
		}
		list.add(new HashMap<String, String>(values));
	}
}
