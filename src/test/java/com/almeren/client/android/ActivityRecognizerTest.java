/*
 * Feeds ActivityRecognizer synthetic accelerometer series that differ in swing frequency,
 * amplitude and density, checks the code each yields, then checks that each recognition was logged
 * as an event with its activity name. The readings helper is also used by TrackingPassTest to send
 * steps through the sensor shadow.
 */
package com.almeren.client.android;

import static org.junit.Assert.*;

import android.app.Application;
import android.hardware.Sensor;

import com.zalvedor.hurricaneHound.core.StubServerRunner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(StubServerRunner.class)
public class ActivityRecognizerTest {
	/** Steps at 1.6 Hz are walking, a steady pull is stationary; shaking and sparse readings are unknown; each is logged. */
	@Test
	public void activityFromSyntheticReadings() throws Exception {
		SdkState.reset();
		Application app = RuntimeEnvironment.getApplication();
		// Creates the agent before recognition, so the database read below holds the events logged
		// for these calls.
		PlacedAgentInternal.getInstance(app, "key");
		// The codes follow the logged names asserted below in the same order: 0 is walking, 1
		// stationary and 2 unknown.
		assertEquals(0, ActivityRecognizer.recognizeActivity(readings(250, 1.6, 4)));
		assertEquals(1, ActivityRecognizer.recognizeActivity(readings(250, 1.6, 0.001)));
		assertEquals(2, ActivityRecognizer.recognizeActivity(readings(250, 6, 4)));
		// Twenty readings over 5 s is 4 per second, which is too sparse for the 1.6 Hz steps to be
		// recognised.
		assertEquals(2, ActivityRecognizer.recognizeActivity(readings(20, 1.6, 4)));

		// Logging finishes asynchronously, so the test waits until all four events are stored
		// before reading them.
		SdkState.await("activity events", () -> SdkState.stored(app).size() == 4);
		List<String> logged = new ArrayList<String>();
		for (EventRecord r : DatabaseHelper.getInstance(app).getEvents(10))
			logged.add(r.getEventName() + " " + r.getParams().get(0).getValue());
		assertEquals(List.of("activity walking", "activity stationary", "activity unknown", "activity unknown"), logged);
	}

	/** n accelerometer readings over 5 s: gravity plus a swing of the given frequency and amplitude. */
	static List<AccelerometerReading> readings(int n, double hz, double amplitude) {
		List<AccelerometerReading> l = new ArrayList<AccelerometerReading>();
		for (int i = 0; i < n; i++) {
			// Times run from 0 to just under 5 s; for n = 250 the step is 0.02 s, or 50 readings a
			// second.
			double t = i * 5.0 / n;
			float z = (float) (9.81 + amplitude * Math.sin(2 * Math.PI * hz * t));
			l.add(new AccelerometerReading(Sensor.TYPE_ACCELEROMETER, Math.round(t * 1000), new float[] {0, 0, z}));
		}
		return l;
	}
}
