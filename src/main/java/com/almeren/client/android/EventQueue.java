/*
 * Wraps a Handler so that tasks posted from any thread run one at a time, in post order, on that
 * Handler's looper thread.
 */
package com.almeren.client.android;

import android.os.Handler;

/**
 * Runs the queued tasks one by one on the event thread.
 */
class EventQueue {
	private final Handler handler;

	EventQueue(Handler handler) {
		this.handler = handler;
	}

	public void post(NamedRunnable task) {
		AgentLog.logVerbose("EventQueue", "queued ", task.name);
		handler.post(task);
	}
}
