/*
 * Carries one event's type, name, params and persist flag through the EventQueue; run replays them
 * into handleEvent, and the params list is kept without a copy.
 */
package com.almeren.client.android;

import java.util.List;

class EventTask extends NamedRunnable {
	final EventHandler handler;
	final EventType eventType;
	final String eventName;
	final List eventParams;
	final boolean persist;

	EventTask(EventHandler handler, String name, EventType eventType, String eventName,
			List eventParams, boolean persist) {
		super(name);
		this.handler = handler;
		this.eventType = eventType;
		this.eventName = eventName;
		this.eventParams = eventParams;
		this.persist = persist;
	}

	@Override
	public void run() {
		handler.handleEvent(eventType, eventName, eventParams, persist);
	}
}
