/*
 * Base for the public agent. It keeps the event handler and forwards tracking calls to it once a
 * subclass has set it.
 */
package com.almeren.client.android;

import android.content.Context;

import java.util.Map;

/**
 * Holds the event handler that the agent hands its calls on to; the subclass creates it.
 */
public abstract class AgentBase {
	public EventHandler eventHandler;

	/**
	 * Both arguments are unused here.
	 */
	AgentBase(Context context, String appKey) {
	}

	/**
	 * The map's values are sent as text. Does nothing before the handler exists.
	 */
	void trackEvent(EventType eventType, String eventName, Map parameters, boolean persist) {
		if (eventHandler != null) {
			eventHandler.trackEvent(eventType, eventName, EventEntry.fromMap(parameters), persist);
		}
	}
}
