/*
 * Base class for queued tasks; subclasses supply run, and the final name is set once.
 */
package com.almeren.client.android;

/**
 * A task for the event queue; the name says who queued it.
 */
abstract class NamedRunnable implements Runnable {
	final String name;

	NamedRunnable(String name) {
		this.name = name;
	}
}
