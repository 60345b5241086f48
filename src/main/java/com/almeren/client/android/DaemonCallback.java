package com.almeren.client.android;

/**
 * Told by the tracking pass each time it goes to sleep.
 */
public interface DaemonCallback {
	/**
	 * @param sleepMillis time until the next pass
	 */
	void onSleep(long sleepMillis);
}
