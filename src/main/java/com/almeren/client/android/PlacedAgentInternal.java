/*
 * Process-wide singleton agent built on AgentBase. getInstance creates it once: session default
 * on; tracking, location and network off; a one-day report interval; and the EventHandler's event
 * thread started. Later calls return the same instance and ignore their arguments. The
 * synchronized setters change global Config values, while the getters and listener registration go
 * to the EventHandler when one exists.
 */
package com.almeren.client.android;

import android.content.Context;

import java.util.Map;

public final class PlacedAgentInternal extends AgentBase {
	private static PlacedAgentInternal instance;

	private Context context;

	private PlacedAgentInternal(final Context context, final String appKey) {
		super(context, appKey);
		// context must be set before setReportInterval below, which passes it to Config.
		this.context = context;

		Config.setSessionDefault(true);
		Config.setTrackingEnabled(false);
		Config.setLocationEnabled(false);
		Config.setNetworkEnabled(false);
		this.setReportInterval(86400000);

		// The handler receives the application context rather than the caller's.
		eventHandler = new EventHandler(context.getApplicationContext(), appKey);
	}

	public static synchronized PlacedAgentInternal getInstance(final Context context, final String appKey) {
		if (instance == null) {
			instance = new PlacedAgentInternal(context, appKey);
			// The event thread is started here, right after construction, so the handler's queue
			// exists before any call is made through the instance.
			instance.getEventHandler().startEventThread(context.getApplicationContext());

			if (Config.verboseLogging) {
				AgentLog.logDebug("PlacedAgent", "PlacedAgentInternal was null, creating new instance");
			}
		}
		return instance;
	}

	private boolean isAgentInitialized() {
		boolean result = false;
		// A null eventHandler is only logged; the callers then return null or do nothing.
		if (eventHandler == null) {
			AgentLog.logError("PlacedAgent", "invalid initialization of the placed agent");
		} else {
			result = true;
		}
		return result;
	}

	private EventHandler getEventHandler() {
		return eventHandler;
	}

	public synchronized String getUserId() {
		return isAgentInitialized() ? eventHandler.getUserId() : null;
	}

	public synchronized void setQueueLimit(int size) {
		Config.setQueueLimit(size);
	}

	public synchronized void addListener(DaemonCallback sleepCallback) {
		if (isAgentInitialized()) {
			eventHandler.addListener(sleepCallback);
		}
	}

	public synchronized void logSystemEvent(String eventName, Map<String, String> parameters) {
		if (Config.verboseLogging) {
			AgentLog.logVerbose("PlacedAgent", "logSystemEvent invoked");
		}
		super.trackEvent(EventType.SYSTEM_EVENT, eventName, parameters, false);
	}

	public synchronized void setTrackingEnabled(boolean enabled) {
		Config.setTrackingEnabled(enabled);
	}

	public synchronized String getSubjectId() {
		return isAgentInitialized() ? eventHandler.getDeviceId() : null;
	}

	public synchronized void setLocationEnabled(boolean enabled) {
		Config.setLocationEnabled(enabled);
	}

	public synchronized void setUploadLimit(int limit) {
		Config.setUploadLimit(limit);
	}

	public boolean isSessionActive() {
		boolean result = false;
		if (null != eventHandler) {
			result = eventHandler.hasActiveSession();
		}
		return result;
	}

	public synchronized void setNetworkEnabled(boolean enabled) {
		Config.setNetworkEnabled(enabled);
	}

	public synchronized void setMaxEvents(int maxEvents) {
		Config.setMaxEvents(maxEvents);
	}

	public long getFlushInterval() {
		return Config.flushInterval;
	}

	public synchronized void setMinInterval(int minInterval) {
		Config.setMinInterval(minInterval);
	}

	public void setReportInterval(int interval) {
		Config.setInterval(context, interval, false);
	}

	public boolean isNetworkAvailable() {
		return NetworkUtils.isConnected(context);
	}

}
