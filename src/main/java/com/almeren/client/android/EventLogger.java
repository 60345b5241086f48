/*
 * Sends the SDK's internal findings through the tracking daemon's event handler as custom events.
 * When no daemon exists yet, they go only to the debug log.
 */
package com.almeren.client.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs the SDK's own findings as custom events of the running tracking (DaemonController), which
 * never force a session. Without tracking they are only written to the log.
 */
class EventLogger {
	/**
	 * One "log" event whose params are the map's entries.
	 */
	static void logEventMap(Map map) {
		log("log", map);
	}

	/**
	 * One event named key with the param key = value.
	 */
	static void logEventNoForce(String key, String value) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		log(key, map);
	}

	/**
	 * As logEventNoForce, only when Config.debug is set.
	 */
	static void logDebugEvent(String key, String value) {
		if (Config.debug) {
			logEventNoForce(key, value);
		}
	}

	private static void log(String name, Map map) {
		// Read without locking; it is null until the first DaemonController.getInstance.
		DaemonController daemon = DaemonController.instance;
		if (daemon == null) {
			AgentLog.logDebug("EventLogger", "no tracking, not stored: ", name, map);
		} else {
			// Params follow the map's iteration order, so a TreeMap from trackZone arrives sorted
			// by key.
			daemon.eventHandler.trackEvent(EventType.CUSTOM_EVENT, name, EventEntry.fromMap(map), false);
		}
	}
}
