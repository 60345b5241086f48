/*
 * Holds one event parameter as a key with a text value, and turns a map into such entries.
 */
package com.almeren.client.android;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One parameter of an event.
 */
class EventEntry {
	private final String key;
	private final String value;

	EventEntry(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	/**
	 * The map's entries with their values as text, or null for a null map.
	 */
	static List<EventEntry> fromMap(Map<?, ?> map) {
		if (map == null) {
			return null;
		}
		List<EventEntry> entries = new ArrayList<EventEntry>();
		for (Map.Entry<?, ?> e : map.entrySet()) {
			// Keys and values become text through String.valueOf. A null value stays null, a null
			// key becomes "null", and the order follows the map's iteration.
			entries.add(new EventEntry(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue())));
		}
		return entries;
	}
}
