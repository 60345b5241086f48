/*
 * Runs the SDK's periodic tracking pass on a dedicated HandlerThread. start posts the pass once.
 * Each pass refreshes client config, registers the user, logs the zone from the newest location
 * fix, samples the accelerometer for activity recognition, waits until earlier queued events are
 * stored, then uploads and deletes them. After a pass, sleep reposts it Config.interval later, so
 * passes chain until stop clears the handler. EventLogger reads the single instance directly to
 * log through its event handler.
 */
package com.almeren.client.android;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The tracking pass, run on its own thread at start and then every Config.interval until stop:
 * client config, user registration, location and zones, activity, then the upload of the stored
 * events. Process-wide singleton; the first getInstance fixes the event handler.
 */
public final class DaemonController {
	/** ms the accelerometer is sampled for */
	private static final long SAMPLE_MILLIS = 5000;
	/** m, used while no zone threshold is stored */
	private static final double DEFAULT_THRESHOLD = 100;

	/**
	 * Read without locking by EventLogger; it stays null until the first getInstance.
	 */
	static DaemonController instance;

	/**
	 * Fixed by the first getInstance; handlers passed in later calls are ignored.
	 */
	final EventHandler eventHandler;
	private final Context context;
	private final DatabaseHelper storage;
	private ZoneProvider zoneProvider;
	/**
	 * volatile, so a callback set from another thread is seen by the daemon thread without
	 * locking.
	 */
	private volatile DaemonCallback sleepCallback;
	private HandlerThread thread;
	private Handler handler;

	/**
	 * The one Runnable that is posted and removed; removeCallbacks in stop needs it to be this
	 * same object.
	 */
	private final Runnable pass = new Runnable() {
		@Override
		public void run() {
			runPass();
			sleep();
		}
	};

	private DaemonController(Context context, EventHandler eventHandler) {
		this.context = context;
		this.eventHandler = eventHandler;
		storage = DatabaseHelper.getInstance(context);
		// Runs once, so kept settings are in place before the first pass reads Config.
		Config.load(context);
	}

	public static synchronized DaemonController getInstance(Context context, EventHandler eventHandler) {
		if (instance == null) {
			// Built on the application context, so the singleton holds no shorter-lived context.
			instance = new DaemonController(context.getApplicationContext(), eventHandler);
		}
		return instance;
	}

	/**
	 * Starts the passes; does nothing while they run.
	 */
	public synchronized void start() {
		// thread is null before the first start and after stop, so calling start after stop builds
		// a fresh thread.
		if (thread == null) {
			thread = new HandlerThread("placed_daemon");
			thread.start();
			handler = new Handler(thread.getLooper());
			// The first pass runs at once; sleep schedules the later ones.
			handler.post(pass);
		}
	}

	/**
	 * Stops the passes. A running pass finishes, unless now, which interrupts it.
	 */
	public synchronized void stop(boolean now) {
		if (thread != null) {
			// Drops a pass that is waiting out its delay; a pass that is already running is not
			// affected by this call.
			handler.removeCallbacks(pass);
			if (now) {
				// Interrupting ends the accelerometer sleep or the queue wait with
				// InterruptedException, which runPass catches, so that pass's upload is skipped.
				thread.interrupt();
			}
			// quit lets the running message finish. The handler set to null then keeps sleep from
			// rescheduling.
			thread.quit();
			thread = null;
			handler = null;
		}
	}

	public void setSleepCallback(DaemonCallback callback) {
		sleepCallback = callback;
	}

	private void sleep() {
		synchronized (this) {
			// a pass of a stopped (or replaced) thread schedules nothing
			if (handler == null || handler.getLooper() != Looper.myLooper()) {
				// Example: stop and then start while a pass runs. The old thread's looper is not
				// the new handler's, so the old pass returns here and only the new thread's chain
				// goes on.
				return;
			}
			handler.postDelayed(pass, Config.interval);
		}
		// Read once into a local and called after the lock is released; the callback runs on the
		// daemon thread.
		DaemonCallback callback = sleepCallback;
		if (callback != null) {
			callback.onSleep(Config.interval);
		}
	}

	void runPass() {
		// Each step has its own catch, so a failure in one step still lets the later steps run.
		try {
			ClientConfigLoader.loadClientConfig(context);
		} catch (RuntimeException e) {
			AgentLog.logError("client config failed", e);
		}
		try {
			eventHandler.registerUser();
		} catch (RuntimeException e) {
			AgentLog.logError("registration failed", e);
		}
		try {
			trackZone();
		} catch (RuntimeException e) {
			AgentLog.logError("zone tracking failed", e);
		}
		try {
			// Sampling blocks this thread for SAMPLE_MILLIS, which is 5 s.
			ActivityRecognizer.recognizeActivity(sampleAccelerometer());
			// Without this wait, the events trackZone just logged could still sit in the queue and
			// miss this upload.
			awaitQueue();
			uploadEvents();
		} catch (InterruptedException e) {
			// Raised by stop(true); the pass ends without uploading, and sleep then finds the
			// handler gone.
			AgentLog.logDebug("DaemonController", "pass interrupted");
		} catch (Exception e) {
			AgentLog.logError("upload failed", e);
		}
	}

	private Location lastLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		// Only enabled providers are asked. The newest fix by time wins, whatever its accuracy,
		// and the result is null when no provider has a fix.
		for (String provider : manager.getProviders(true)) {
			try {
				Location fix = manager.getLastKnownLocation(provider);
				if (fix != null && (best == null || fix.getTime() > best.getTime())) {
					best = fix;
				}
			} catch (SecurityException e) {
				// A missing permission skips only this provider; the other providers are still
				// asked.
				AgentLog.logWarn("DaemonController", "no location permission for ", provider);
			}
		}
		return best;
	}

	/**
	 * Stores and logs the zone: IN when the nearest zone centroid is within the threshold, OUT
	 * otherwise, UNKNOWN without a fix; and the closest centroid and whether the fix is in a mall.
	 */
	private void trackZone() {
		// Created on the first pass and reused by later passes.
		if (zoneProvider == null) {
			zoneProvider = new SharedPrefsZoneProvider(context);
		}
		// A TreeMap keeps the keys sorted, so the logged params come out in key order.
		Map<String, String> found = new TreeMap<String, String>();
		Location fix = lastLocation();
		if (fix == null) {
			zoneProvider.setLastZone(Zone.UNKNOWN);
			found.put("zone", Zone.UNKNOWN.toString());
			EventLogger.logEventMap(found);
			// Without a fix, nothing about distance or malls is logged.
			return;
		}
		GeoPoint here = new GeoPoint();
		here.setLatitude(fix.getLatitude());
		here.setLongitude(fix.getLongitude());
		zoneProvider.setLocation(here);
		List<double[]> zones = zoneProvider.getZones(true);
		List<MallBounds> malls = zoneProvider.getMalls();

		double threshold = zoneProvider.getThreshold();
		// A negative value means no threshold is stored. 100 m is used instead and kept for later
		// passes.
		if (threshold < 0) {
			threshold = DEFAULT_THRESHOLD;
			zoneProvider.setThreshold(threshold);
		}
		GeoPoint closest = null;
		float closestDistance = Float.MAX_VALUE;
		float[] distance = new float[1];
		for (double[] centroid : zones) {
			// distanceBetween writes the distance in metres into distance[0]; each centroid is
			// read as (latitude, longitude).
			Location.distanceBetween(here.getLatitude(), here.getLongitude(), centroid[0], centroid[1], distance);
			if (distance[0] < closestDistance) {
				closestDistance = distance[0];
				closest = new GeoPoint();
				closest.setLatitude(centroid[0]);
				closest.setLongitude(centroid[1]);
			}
		}
		// Example: centroids at 80 m and 250 m with a threshold of 100 give a closest distance of
		// 80 m, so IN. With no centroids, closest stays null and the zone is OUT.
		Zone zone = closest != null && closestDistance <= threshold ? Zone.IN : Zone.OUT;
		zoneProvider.setLastZone(zone);
		boolean inMall = false;
		// Any box that contains the fix sets inMall; with no malls it stays false.
		for (MallBounds mall : malls) {
			inMall |= mall.contains(here.getLatitude(), here.getLongitude());
		}

		found.put("zone", zone.toString());
		found.put("lat", Double.toString(here.getLatitude()));
		found.put("lon", Double.toString(here.getLongitude()));
		found.put("accuracy", Float.toString(fix.getAccuracy()));
		found.put("mall", Boolean.toString(inMall));
		if (closest != null) {
			zoneProvider.setLastClosest(closest);
			found.put("closest_lat", Double.toString(closest.getLatitude()));
			found.put("closest_lon", Double.toString(closest.getLongitude()));
			found.put("closest_distance", Float.toString(closestDistance));
		}
		EventLogger.logEventMap(found);
	}

	/**
	 * The accelerometer's readings over SAMPLE_MILLIS; none without an accelerometer.
	 */
	private List<AccelerometerReading> sampleAccelerometer() throws InterruptedException {
		// Synchronized because the listener, registered without a handler, adds readings from the
		// main thread while this thread sleeps.
		final List<AccelerometerReading> readings = Collections.synchronizedList(new ArrayList<AccelerometerReading>());
		SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		final Sensor accelerometer = manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer != null) {
			// The values are cloned because the framework may reuse the event object. The
			// timestamp is divided down to ms, so 2,500,000,000 ns becomes 2500.
			SensorEventListener listener = new SensorEventListener() {
				@Override
				public void onSensorChanged(SensorEvent event) {
					// event timestamps are in ns
					readings.add(new AccelerometerReading(accelerometer.getType(), event.timestamp / 1000000L, event.values.clone()));
				}

				@Override
				public void onAccuracyChanged(Sensor sensor, int accuracy) {
				}
			};
			manager.registerListener(listener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
			try {
				Thread.sleep(SAMPLE_MILLIS);
			} finally {
				// The finally block unregisters the listener even when stop(true) interrupts the
				// sleep.
				manager.unregisterListener(listener);
			}
		}
		// Returned as a plain copy; it is empty when there is no accelerometer or no reading
		// arrived.
		return new ArrayList<AccelerometerReading>(readings);
	}

	/**
	 * Waits until the events queued so far are stored.
	 */
	private void awaitQueue() throws InterruptedException {
		final CountDownLatch stored = new CountDownLatch(1);
		// The queue runs tasks one at a time in post order, so this marker runs only after every
		// task posted before it.
		eventHandler.getQueue().post(new NamedRunnable("DaemonController.awaitQueue") {
			@Override
			public void run() {
				stored.countDown();
			}
		});
		// Waits at most 10 s. The result is ignored, so on a timeout the upload goes ahead with
		// whatever is stored.
		stored.await(10, TimeUnit.SECONDS);
	}

	/**
	 * POSTs the stored events, oldest first, in batches of Config.uploadLimit as a gzip'd JSON array;
	 * the server answers {"count": n} and the first n sent are dropped. Stops at the first batch the
	 * server did not take in full.
	 */
	private void uploadEvents() throws Exception {
		while (true) {
			// Events come oldest first by rising id, so the first n sent are exactly the rows with
			// ids up to the n-th one.
			List<EventRecord> events = storage.getEvents(Config.uploadLimit);
			if (events.isEmpty()) {
				return;
			}
			JSONArray body = new JSONArray();
			for (EventRecord event : events) {
				body.put(event.toJson());
			}
			// Builds a new client for each batch, authenticated with the stored user id and device
			// id.
			HttpClientWrapper client = new HttpClientWrapper(storage);
			client.setBasicAuth(storage.getUserId(), storage.getDeviceId());
			ServerResponse response = client.post("/events", body.toString(), true);
			// Any status other than 200 ends the upload with nothing deleted, and the events stay
			// for the next pass.
			if (response.getStatusCode() != 200) {
				AgentLog.logWarn("DaemonController", "upload refused: ", response);
				return;
			}
			JSONObject result = (JSONObject) response.getEntity(JSONObject.class);
			// The count is capped at the batch size and read as 0 when there is no body or no
			// count. Example: 100 sent and a count of 60 deletes ids through the 60th, and the
			// loop then stops.
			int taken = Math.min(result == null ? 0 : result.optInt("count", 0), events.size());
			if (taken > 0) {
				storage.deleteEventsThrough(events.get(taken - 1).getId());
			}
			AgentLog.logDebug("DaemonController", "uploaded events: ", taken);
			// Example with uploadLimit 100 and 250 stored events: batches of 100, 100 and 50 are
			// sent, and the 50 is shorter than the limit, so the loop ends without another query.
			if (taken < events.size() || events.size() < Config.uploadLimit) {
				return;
			}
		}
	}
}
