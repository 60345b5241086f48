/*
 * Gives the tests a common reset and wait. reset stops the daemon and waits for its pass, quits
 * the agent's event thread, closes the database, clears the static singletons by reflection,
 * resets the stub server and moves the shadow clock forward. Tests call reset before creating the
 * agent. stored and await then let a test check, without races, events written by background
 * threads.
 */
package com.almeren.client.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowSystemClock;

import stubserver.StubServer;

/** Test support: the SDK's singletons outlive a test (holding its dead context), so each test starts them afresh. */
public final class SdkState {
	public static void reset() throws Exception {
		DaemonController daemon = DaemonController.instance;
		if (daemon != null) {
			// The thread is read before stop so that it can still be joined afterwards.
			Thread pass = (Thread) take(DaemonController.class, daemon, "thread");
			daemon.stop(true);
			if (pass != null) pass.join(10000); // so that no pass of an earlier test reaches the server below
		}
		DaemonController.instance = null;
		PlacedAgentInternal agent = (PlacedAgentInternal) take(PlacedAgentInternal.class, null, "instance");
		// Quitting the old handler thread ends its looper, so no work queued by an earlier test
		// runs against the new agent.
		if (agent != null) ((HandlerThread) take(EventHandler.class, agent.eventHandler, "eventThread")).quit();
		DatabaseHelper db = (DatabaseHelper) take(DatabaseHelper.class, null, "instance");
		if (db != null) db.close();
		StubServer.reset();
		// a session started within Config.resumeThreshold of boot would resume a session that never was
		ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
	}

	/**
	 * The field is read, and it is cleared only when static (owner null); an instance field, such
	 * as a thread on a live object, is only read.
	 */
	private static Object take(Class<?> type, Object owner, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		Object value = f.get(owner);
		if (owner == null) f.set(null, null);
		return value;
	}

	/** Names of the events stored on the device, oldest first. */
	public static List<String> stored(Context context) {
		List<String> names = new ArrayList<String>();
		// At most 1000 events are read.
		for (EventRecord r : DatabaseHelper.getInstance(context).getEvents(1000)) names.add(r.getEventName());
		return names;
	}

	/** Waits (at most 20 s) for the condition, running the main looper meanwhile. */
	public static void await(String what, BooleanSupplier condition) throws InterruptedException {
		// 200 rounds of 100 ms give the 20 s limit; idling the main looper each round runs work
		// posted to the main thread, which would otherwise never run under Robolectric.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		// The condition is checked once more, so one that became true during the last sleep still
		// passes.
		if (!condition.getAsBoolean()) throw new AssertionError("timed out waiting for " + what);
	}
}
