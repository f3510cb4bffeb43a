// Plain stand-in for an event statistics agent (com.stats.agent, a reporting SDK that can't be
// had): it reports nothing and keeps the events it is given, so a test can read them.
package com.stats.agent;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EventAgent {
	/** The values of each event given, by event id, in the order given. */
	public static final Map<String, List<Map<String, String>>> events =
			new LinkedHashMap<String, List<Map<String, String>>>();

	private EventAgent() {
	}

	public static synchronized void onEvent(Context context, String eventId, Map<String, String> values) {
		List<Map<String, String>> list = events.get(eventId);
		if (list == null) {
			list = new ArrayList<Map<String, String>>();
			events.put(eventId, list);
		}
		list.add(new HashMap<String, String>(values));
	}
}
