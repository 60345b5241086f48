/*
 * Runs whole tracking passes against the stub server, with the last fix set on the location shadow
 * and readings sent through the sensor shadow. Each pass ends by calling the sleep listener, whose
 * counter lets the test wait for pass one, two or three; advancing the shadow clock by a day ends
 * the sleep and starts the next pass. found reduces the uploaded events to zone and activity
 * summaries, and each pass's events are cleared from the stub first, so the list shows that pass
 * alone.
 */
package com.almeren.client.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;

import com.almeren.client.android.persistent.PlacedAgent;
import com.zalvedor.hurricaneHound.core.StubServerRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;

import stubserver.StubServer;

@RunWith(StubServerRunner.class)
public class TrackingPassTest {
	Application app;
	ShadowSensorManager sensors;
	/**
	 * Added before the first pass and removed before the third, so the third pass has no readings.
	 */
	Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	/**
	 * Counts completed passes, as reported to the sleep listener.
	 */
	AtomicInteger sleeps = new AtomicInteger();

	/**
	 * Each pass loads the config and geometry, registers the user once, finds the zone from the
	 * last fix and the tiles around it, classifies the accelerometer's readings, uploads the events,
	 * and tells the sleep callback.
	 */
	@Test
	public void passesLogZoneAndActivityAndUpload() throws Exception {
		SdkState.reset();
		app = RuntimeEnvironment.getApplication();
		sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(accelerometer);
		AtomicLong sleepFor = new AtomicLong();
		PlacedAgentInternal.getInstance(app, "key").addListener(ms -> {
			sleepFor.set(ms);
			sleeps.incrementAndGet();
		});
		locate(25.7743, -80.1937); // on a zone centroid
		// Registering starts the first pass; walk then feeds it readings while it samples.
		PlacedAgent.registerApp(app, "key");
		walk();
		SdkState.await("first pass", () -> sleeps.get() == 1);

		// After a normal pass the listener is asked to sleep for Config.interval.
		assertEquals(Config.interval, sleepFor.get());
		assertEquals(1, StubServer.users.size());
		assertFalse(Config.facebook);
		assertEquals(1, Config.geometries.size());
		// 25.7743 and -80.1937 round to 258 and 0802 in tenths of a degree, the tile that holds
		// this fix, stored under a lower-case name.
		assertTrue(new File(app.getFilesDir(), "p_zone/tile_258n0802w.0").exists());
		// The fix lies on a centroid: zone IN, not in a mall, the closest point at the fix's own
		// latitude, distance 0.
		assertEquals(List.of("IN false 25.7743 0", "activity walking"), found());
		// The upload succeeded, so nothing is left on the device.
		assertTrue(SdkState.stored(app).isEmpty());

		StubServer.events.clear();
		locate(25.7780, -80.1865); // in a mall, 800 m from the nearest centroid
		ShadowSystemClock.advanceBy(Duration.ofDays(1));
		walk();
		SdkState.await("second pass", () -> sleeps.get() == 2);
		// Inside a mall the zone is OUT, and the closest centroid, 830 m away when rounded, is
		// still reported.
		assertEquals(List.of("OUT true 25.7743 830", "activity walking"), found());
		assertEquals(Zone.OUT, new SharedPrefsZoneProvider(app).getLastZone());

		StubServer.events.clear();
		sensors.removeSensor(accelerometer);
		// With no fix and no accelerometer, the third pass can find neither a zone nor an
		// activity, so walk is not called.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("gps", null);
		ShadowSystemClock.advanceBy(Duration.ofDays(1));
		SdkState.await("third pass", () -> sleeps.get() == 3);
		assertEquals(List.of("UNKNOWN", "activity unknown"), found());
		// The user is still registered only once after three passes.
		assertEquals(1, StubServer.users.size());
	}

	private void locate(double lat, double lon) {
		Location fix = new Location("gps");
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("gps", fix);
	}

	/** Five seconds of steps at 1.6 Hz, sent while the pass samples. */
	private void walk() throws InterruptedException {
		// Readings sent before the pass registers its listener would be lost.
		SdkState.await("sampling", () -> !sensors.getListeners().isEmpty());
		for (AccelerometerReading r : ActivityRecognizerTest.readings(250, 1.6, 4))
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setTimestamp(r.getTimestamp() * 1000000L).setValues(r.getValues()).build());
	}

	/** The pass's own events among those uploaded: zone, mall, closest point and its distance; activity. */
	private List<String> found() throws Exception {
		List<String> l = new ArrayList<String>();
		for (String text : StubServer.events) {
			JSONObject e = new JSONObject(text), at = e.getJSONObject("at");
			if (e.getString("event_type").equals("activity")) l.add("activity " + at.getString("activity"));
			// optString gives an empty string when a key is missing, and trim removes the spaces
			// left behind, so an event with only a zone becomes just UNKNOWN.
			if (e.getString("event_type").equals("log") && at.has("zone"))
				l.add((at.getString("zone") + " " + at.optString("mall") + " " + at.optString("closest_lat") + " "
						+ (at.has("closest_distance") ? Math.round(at.getDouble("closest_distance")) : "")).trim());
		}
		return l;
	}
}
