/*
 * Task that EventHandler posts to its EventQueue; when run it calls handleEndSession.
 */
package com.almeren.client.android;

class EndSessionTask extends NamedRunnable {
	final EventHandler handler;

	EndSessionTask(EventHandler handler, String name) {
		super(name);
		this.handler = handler;
	}

	@Override
	public void run() {
		handler.handleEndSession();
	}
}
