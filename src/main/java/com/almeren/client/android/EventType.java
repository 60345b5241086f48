package com.almeren.client.android;

/**
 * toString() of the constant is stored as the event type, so renaming a constant changes the
 * stored values.
 */
public enum EventType {
	CUSTOM_EVENT,
	SYSTEM_EVENT,		// Mainly events/triggers such as Start Session, Page View, etc.
}
