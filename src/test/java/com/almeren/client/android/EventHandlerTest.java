/*
 * Tests EventHandler's session bookkeeping and user registration against the stub server, using
 * the agent's own handler. Session calls are queued on the handler's thread, so drain posts a
 * marker runnable and waits for it before each check. The shadow clock places each restart inside
 * or outside the resume window. The registration test checks the pending and registered flags in
 * DatabaseHelper and what reached StubServer.users.
 */
package com.almeren.client.android;

import static org.junit.Assert.*;

import android.app.Application;

import com.zalvedor.hurricaneHound.core.StubServerRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import stubserver.StubServer;

@RunWith(StubServerRunner.class)
public class EventHandlerTest {
	Application app;
	EventHandler handler;

	@Before
	public void setUp() throws Exception {
		SdkState.reset();
		app = RuntimeEnvironment.getApplication();
		handler = PlacedAgentInternal.getInstance(app, "key").eventHandler;
	}

	/** A start within Config.resumeThreshold of the end resumes the session; a later one starts a new one. */
	@Test
	public void sessionStartResumeAndEnd() throws Exception {
		// The failing host keeps the events on the device, so the database below holds every event
		// from the sequence.
		StubServer.failing.add("api.almeren.com"); // keeps the events on the device
		handler.startSession();
		drain();
		assertTrue(handler.hasActiveSession());
		handler.endSession();
		drain();
		assertFalse(handler.hasActiveSession());
		// Twenty seconds is within the resume window and 31 seconds later is not, which puts
		// Config.resumeThreshold between the two.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
		handler.startSession();
		drain();
		assertTrue(handler.hasActiveSession());
		handler.endSession();
		drain();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
		handler.startSession();
		drain();

		// Keeps only session and page-view events, each paired with its session id, in stored
		// order.
		List<String> sessions = new ArrayList<String>();
		for (EventRecord r : DatabaseHelper.getInstance(app).getEvents(1000)) {
			if (r.getEventName().endsWith("_SESSION") || r.getEventName().equals("PAGE_VIEW"))
				sessions.add(r.getEventName() + " " + r.getSessionId());
		}
		// The first and last entries give the ids of the two sessions.
		String first = sessions.get(0).split(" ")[1], second = sessions.get(sessions.size() - 1).split(" ")[1];
		assertNotEquals(first, second);
		// The resume logs no new START_SESSION or PAGE_VIEW, but its end logs a second END_SESSION
		// under the first id.
		assertEquals(List.of("START_SESSION " + first, "PAGE_VIEW " + first, "END_SESSION " + first, "END_SESSION " + first,
				"START_SESSION " + second, "PAGE_VIEW " + second), sessions);
	}

	/** The first registration is one try, pending cleared even if it fails; later ones succeed once and then stop; a form post. */
	@Test
	public void registrationPendingThenAuthenticated() {
		DatabaseHelper db = DatabaseHelper.getInstance(app);
		assertTrue(db.isPendingRegistration());
		StubServer.failing.add("api.almeren.com");
		// The first try fails against the failing host, yet pending is cleared and the user stays
		// unregistered; the second call throws as well.
		assertThrows(IllegalStateException.class, handler::registerUser);
		assertFalse(db.isPendingRegistration());
		assertFalse(db.isRegistered());
		assertThrows(IllegalStateException.class, handler::registerUser);

		StubServer.failing.clear();
		handler.registerUser();
		assertTrue(db.isRegistered());
		assertTrue(StubServer.users.containsKey(db.getUserId()));
		StubServer.users.clear();
		// Once registered, another call sends nothing, so the cleared user map stays empty.
		handler.registerUser();
		assertTrue(StubServer.users.isEmpty());

		// A post without JSON sends its params as a form.
		assertEquals(200, new HttpClientWrapper("https://www.storms.example", db).addParam("regid", "form-id").post("/register", null, false).getStatusCode());
		assertTrue(StubServer.pushIds.contains("form-id"));
	}

	/**
	 * Work on the handler's queue runs in order, so when the marker runs, everything posted before
	 * it has finished. The 10 s limit turns a stuck queue into a failure.
	 */
	private void drain() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		handler.getQueue().post(new NamedRunnable("test") {
			@Override
			public void run() {
				done.countDown();
			}
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}
}
