/*
 * Records analytics events into DatabaseHelper under the current user, session and page-view ids,
 * and runs the session lifecycle. Public calls such as startSession, trackEvent and endSession
 * wrap their work in tasks posted to an EventQueue built on a HandlerThread's looper. Those tasks
 * call back into handleStartSession, handleEvent and handleEndSession, which share the session
 * fields. startEventThread must run first, because it creates the queue and the DaemonController.
 * A session that ended within Config.resumeThreshold is resumed with its old ids instead of being
 * replaced, and separate helpers track a high-frequency battery window.
 */
package com.almeren.client.android;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventHandler {

	/**
	 * Volatile, like sessionActive, so threads other than the queue's thread see session changes.
	 */
	private volatile String sessionId;

	private final String userId;

	private final String appKey;

	/**
	 * Replaced by each page view and reset when a new session starts; events take it as their
	 * page-view id.
	 */
	private String pageViewId;

	private DatabaseHelper storage;

	private HandlerThread eventThread;

	private EventQueue eventQueue;

	private DaemonController sessionManager;

	private volatile boolean sessionActive = false;

	/**
	 * Elapsed-realtime ms of the last session end; 0 means no session has ended yet, which blocks
	 * resuming.
	 */
	private long sessionEndTime = 0;

	/**
	 * Set from outside and read only by the verbose log output of handleEvent.
	 */
	private long eventTimestamp = 0;

	/**
	 * Elapsed-realtime start of the high-frequency window; it stays 0 until resetHighFreqWindow
	 * first moves it.
	 */
	private long highFreqWindowStart = 0;

	public EventHandler(Context context, String apk) {
		super();

		if (context == null) {
			throw new IllegalArgumentException("Context cannot be null");
		}

		if (TextUtils.isEmpty(apk)) {
			throw new IllegalArgumentException(
					"AppKey cannot be null or empty");
		}

		storage = DatabaseHelper.getInstance(context);

		appKey = apk;

		// On first run a new id is stored and registration is marked pending. The app key is
		// stored here too, so the key check below then matches and is skipped.
		if (storage.getUserId() == null) {
			userId = UUID.randomUUID().toString();
			storage.setUserId(userId);
			storage.setAppKey(appKey);
			storage.setRegistered(false);
			storage.setRegistrationPending(true);
		} else {
			userId = storage.getUserId();
		}

		// the app key changed: store it and register again
		if (!storage.getAppKey().equals(appKey)) {
			storage.setAppKey(appKey);
			storage.setRegistered(false);
			// Clearing pending sends the next registerUser to the authenticated attempt first.
			storage.setRegistrationPending(false);
		}
		AgentLog.logVerbose("PlacedAgent", "the event handler has been initialized");
	}

	private void trackPageView(String pageTitle, boolean forceCollect) {
		List<EventEntry> params = new ArrayList<EventEntry>();
		params.add(new EventEntry("page_title", pageTitle));

		//let's keep track of PV_ID .. to have one PV_ID for all events tracked subsequently,
		// until next page is viewed
        pageViewId = UUID.randomUUID().toString();
		// The id is replaced before the PAGE_VIEW event, so that event and later ones share it;
		// this call runs directly, not through the queue.
		handleEvent(EventType.SYSTEM_EVENT, "PAGE_VIEW", params, forceCollect);
	}

	final void handleEvent(final EventType eventType, final String eventName,
			final List<EventEntry> eventParams, final boolean persist) {

		String currentSessionId;
		String currentPageId;
		
		if (!hasActiveSession()) {
			//without an active session, non-system events flagged to persist force a new session;
			//all other events are logged under a placeholder session
			if (persist && !EventType.SYSTEM_EVENT.equals(eventType)) {
				AgentLog.logVerbose("PlacedAgent", "force starting a new session for non-system events.");
				// The new session's START_SESSION and PAGE_VIEW events are stored first, and this
				// event then takes their ids.
				handleStartSession();
				currentSessionId = sessionId;
				currentPageId = pageViewId;
			} else {
				AgentLog.logVerbose("PlacedAgent", "starting a placeholder session for system / internal-custom events.");
				currentSessionId = "NON-SESSION-SYSTEM-EVENT";
				currentPageId = "NON-SESSION-SYSTEM-EVENT";
			}
		} else {
			currentSessionId = sessionId;
			currentPageId = pageViewId;
		}

		final EventRecord eventRecord = new EventRecord();
		eventRecord.setAppKey(appKey);
		eventRecord.setUserId(userId);
		eventRecord.setSessionId(currentSessionId);
		// START_SESSION always gets the fixed id that handleStartSession assigns, whatever page id
		// is current.
		eventRecord.setPageViewId("START_SESSION".equals(eventName) ? "00000000-0000-0000-0000-000000000000" : currentPageId);
		eventRecord.setEventType(eventType.toString());
		eventRecord.setEventName(eventName);
		eventRecord.setTimestamp(Long.valueOf(System.currentTimeMillis()));
		eventRecord.setParams(eventParams);
		storage.insertEvent(eventRecord);

		if (Config.loggingEnabled) {
			final SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yy HH:mm:ss:SSS Z");
			try {
				final JSONObject event = new JSONObject();
				final JSONObject params = new JSONObject();
				// human_ts treats eventTimestamp as an elapsedRealtime reading and shifts it to
				// wall time: with wall time 1,000,000, elapsed 50,000 and eventTimestamp 40,000,
				// the date shown is 990,000.
				event.put("apk", appKey)
					 .put("suk", userId)
					 .put("sek", sessionId)
					 .put("pvk", pageViewId)
				     .put("event_roll", eventType)
					 .put("event_type", eventName)
					 .put("ts", getEventTimestamp())
					 .put("human_ts", 
							 dateFormatter.format(new Date(
								 System.currentTimeMillis() -
								 SystemClock.elapsedRealtime() +
								 getEventTimestamp()
							 )))
					 .put("at", params);
				if (null != eventParams) {
					for (EventEntry entry : eventParams) {
						params.put(entry.getKey(), entry.getValue());
					}
				}
				AgentLog.logVerbose("PlacedAgent", event);
			} catch (JSONException e) {
				// If building the JSON fails, the same fields are logged as one formatted line.
				AgentLog.logVerbose("PlacedAgent", String.format("APK: %s : SUK: %s : SEK: %s : PVK: %s - Logged Event Role - %s : Type - %s : Last Event TimeStamp - %s", appKey, userId, sessionId, pageViewId, eventType, eventName, getEventTimestamp())); 
			}
		}
	}

	final void handleStartSession() {
		// resume the last session instead of starting a new one if it ended within the resume threshold
		if (!sessionActive && canResumeSession()) {
			// Resuming keeps the old session and page-view ids and stores no START_SESSION event.
			sessionActive = true;
			storage.open();
			sessionManager.start();
			AgentLog.logVerbose("PlacedAgent", "Resuming session ... ");
		} else {
			// Any running session is ended first, so its END_SESSION event carries the old id.
			if (hasActiveSession()) {
				handleEndSession();
			}
			// The flag and the new id must be set before handleEvent below, or hasActiveSession
			// fails and START_SESSION is filed under the placeholder session.
			sessionActive = true;

			sessionId = UUID.randomUUID().toString();
			pageViewId = "00000000-0000-0000-0000-000000000000";

			// The database is opened before the session's first insert.
			if (!storage.isOpen()) {
				storage.open();
				AgentLog.logDebug("PlacedAgent", "Opening database in EventHandler");
			} else {
				AgentLog.logWarn("PlacedAgent", "Database is already open, skipping open statement");
			}

			final long elapsedTimestamp = SystemClock.elapsedRealtime();
			final long actualTimestamp = System.currentTimeMillis();
			final long uptime = SystemClock.uptimeMillis();
			
			final List<EventEntry> sessionStartAttributes = new ArrayList<EventEntry>();
			sessionStartAttributes.add(new EventEntry("et", Long.toString(elapsedTimestamp)));
			sessionStartAttributes.add(new EventEntry("t", Long.toString(actualTimestamp)));
			sessionStartAttributes.add(new EventEntry("ut", Long.toString(uptime)));

			handleEvent(EventType.SYSTEM_EVENT, "START_SESSION", sessionStartAttributes, true);
			sessionManager.start();
			// The default page view replaces the fixed start id, so later events get a real
			// page-view id.
			trackPageView("default_page", true);
		}
	}

	/**
	 * The check is inclusive. sessionEndTime starts at 0, and before any session has ended nothing
	 * resumes.
	 * With threshold 30000, an end at 100000 and now 120000, the duration is 20000 and the session
	 * resumes.
	 */
	private boolean canResumeSession () {
		long duration = SystemClock.elapsedRealtime() - sessionEndTime;
		AgentLog.logVerbose("PlacedAgent", String.format(
				"Resume Interval Threshold: %s : Duration since last End Session: %s",
				Config.resumeThreshold,
				duration));
		return sessionEndTime > 0 && duration <= Config.resumeThreshold;
	}

	final void handleEndSession() {
		if (hasActiveSession()) {
			// END_SESSION is stored while the session is still active, so it takes the current
			// ids; the end time then enables the check in canResumeSession.
			handleEvent(EventType.SYSTEM_EVENT, "END_SESSION", null, false);
			sessionActive = false;
			sessionEndTime = SystemClock.elapsedRealtime();
			sessionManager.stop(false);
			// Storage is closed last, after the final event insert.
			storage.close();
		}
	}

	// PUBLIC APIS ************************************

	public void startSession() {
		if (userId == null) {
			AgentLog.logWarn("PlacedAgent", "User is not registered with the Server.  Skipping Start Session.");
		} else {
			// This only posts the task and returns; the session starts when the queue runs it.
			eventQueue.post(new StartSessionTask(this, "EventHandler.startSession() -> handleStartSession"));
		}
	}

	public void setEventTimestamp(final long timestamp) {
		this.eventTimestamp = timestamp;
	}

	public void startEventThread(Context context) {
		// A thread is built only when none exists or the last one died. eventQueue and
		// sessionManager are assigned here, so this must run before startSession, trackEvent,
		// endSession or addListener.
		if (null == eventThread || !eventThread.isAlive()) {
			AgentLog.logVerbose("PlacedAgent", "creating event thread handler");

			final Looper looper;
			final Handler threadHandler;

			eventThread = new HandlerThread("event_handler_thread");
			eventThread.start();
			// getLooper waits until the thread has prepared its looper, and gives null only if the
			// thread is no longer alive.
			looper = eventThread.getLooper();

			if (null != looper) {
				threadHandler = new Handler(looper);
			} else {
				if (eventThread.isAlive()) {
					throw new IllegalStateException("failed to create thread event looper");
				} else {
					throw new IllegalStateException("event thread is not alive");
				}
			}

			eventQueue = new EventQueue(threadHandler);
			AgentLog.logVerbose("PlacedAgent", "successfully created event thread handler");
			sessionManager = DaemonController.getInstance(context, this);
		}
	}

	public void trackEvent(
			final EventType eventType,
			final String eventName,
			final List<EventEntry> eventParams,
			final boolean persist) {
		// The task holds the params list without copying it until the task runs.
		eventQueue.post(new EventTask(this, "EventHandler.trackEvent() -> handleEvent", eventType, eventName, eventParams, persist));
	}

	public void addListener(DaemonCallback callback) { sessionManager.setSleepCallback(callback); }

	public void trackSystemEvent(String eventName, List<EventEntry> eventParams, boolean forceCollect) {
		trackEvent(EventType.SYSTEM_EVENT, eventName, eventParams, forceCollect);
	}

	public long elapsedSinceHighFreqStart(long time) {
		return time - highFreqWindowStart;
	}
	
	public void endSession() {
		// The check runs on the caller's thread; handleEndSession checks again when the queued
		// task runs.
		if (hasActiveSession()) {
			eventQueue.post(new EndSessionTask(this, "EventHandler.endSession() -> handleEndSession"));
		}
	}

	/**
	 * Does nothing once registered. A first-run user gets only an unauthenticated attempt and
	 * loses the pending flag whatever the result. Otherwise the authenticated attempt goes first,
	 * with an unauthenticated fallback. Failure throws and leaves the registered flag false, so a
	 * later call tries again.
	 */
	public synchronized void registerUser() {
		if (!storage.isRegistered()) {
			boolean result = false;

			String apk = storage.getAppKey();
			String suk = storage.getUserId();
			String dak = storage.getDeviceId();

			if (storage.isPendingRegistration()) {
				result =  storage.registerRemote(false, apk, suk, dak);
				storage.setRegistrationPending(false);
			} else {
				result = storage.registerRemote(true, apk, suk, dak);
				if (!result) {
					//try adding non authenticated user
					result = storage.registerRemote(false, apk, suk, dak);
				}
			}

			if (!result) {
				if (Config.loggingEnabled) {
					AgentLog.logError("PlacedAgent", "Failed to initialize Subject, Device and Panel User.");
				}
				throw new IllegalStateException();
			}
			if (Config.loggingEnabled) {
				AgentLog.logVerbose("PlacedAgent", "Successfully registered Subject, Device and Panel User.");
			}
			storage.setRegistered(true);
		}
	}

	// GETTER / SETTERS *****************************************

	public String getUserId() {
		return storage.getUserId();
	}

	public String getDeviceId() {
		return storage.getDeviceId();
	}

	public EventQueue getQueue() {
		return eventQueue;
	}

	public long getEventTimestamp() {
		return eventTimestamp;
	}

	/**
	 * Returns what is left of the battery window, clamped between 0 and maxBatteryTime: a 600000
	 * ms window begun 450000 ms ago leaves 150000 unless the cap is lower. It returns 0 when the
	 * model is off.
	 */
	public long getBatteryTimeRemaining() {
		if (Config.batteryModelEnabled) {
			long currentTime = SystemClock.elapsedRealtime();
			long timeRemaining = Config.getBatteryWindow() - elapsedSinceHighFreqStart(currentTime);
			AgentLog.logVerbose("PlacedAgent", "[new battery model] HFW time remaining = ", Math.max(0, timeRemaining));
			AgentLog.logVerbose("PlacedAgent", " timeRemaining = ",  timeRemaining);
			AgentLog.logVerbose("PlacedAgent", " HFStartTS = ", highFreqWindowStart);
			AgentLog.logVerbose("PlacedAgent", " current time = ", currentTime);
			return Math.max(0, Math.min(timeRemaining, Config.maxBatteryTime));
		} else {
			return 0;
		}
	}

	/**
	 * Restarts the window only when more than hfwResetThreshold ms have passed since its start,
	 * and then also sets the global hfwDuration to 2000 ms. While the start is still 0, the first
	 * call resets once time since boot passes the threshold.
	 */
	public void resetHighFreqWindow() {
		long currentTime = SystemClock.elapsedRealtime();
		if (currentTime - highFreqWindowStart > Config.hfwResetThreshold) {
			AgentLog.logVerbose("PlacedAgent", "new battery model - resetting high frequence window start timestamp from ", highFreqWindowStart + " to " + currentTime);
			highFreqWindowStart = currentTime;
			Config.hfwDuration = 2000L;
		}
	}

	/**
	 * Both the flag and a session id are needed; each false result logs a warning.
	 */
	public boolean hasActiveSession() {
		boolean result = true;
		if (!sessionActive || null == sessionId) {
			AgentLog.logWarn("PlacedAgent", "There is no active session.");
			result = false;
		}
		return result;
	}
}
