package com.ixtelin.online.event;

import java.util.HashMap;
import java.util.Map;

/**
 * A unit of background work posted on the EventBus: a type and named values.
 */
public class Event {

	private final int type;
	/**
	 * A missing key reads back as null. Putting a key twice keeps the last value.
	 */
	private final Map<String, Object> values = new HashMap<String, Object>();

	public Event(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}

	public Object get(String key) {
		return values.get(key);
	}
}
