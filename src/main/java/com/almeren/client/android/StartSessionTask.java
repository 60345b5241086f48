/*
 * Task that EventHandler posts to its EventQueue; when run it calls handleStartSession.
 */
package com.almeren.client.android;

class StartSessionTask extends NamedRunnable {
	final EventHandler handler;

	StartSessionTask(EventHandler handler, String name) {
		super(name);
		this.handler = handler;
	}

	@Override
	public void run() {
		handler.handleStartSession();
	}
}
