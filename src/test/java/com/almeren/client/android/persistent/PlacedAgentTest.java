/*
 * Tests PlacedAgent's public entry points as an app would call them: the research consent dialog,
 * registration that starts a session and a tracking pass, deregistration, and the log calls.
 * Before each test the SDK is reset, a real Activity is built for the dialog and ANDROID_ID is
 * given a known value. The dialog tests press buttons found by their text, then check stored
 * consent, tracking state and broadcasts sent with PlacedReceiver.ACTION_LOCATION. The tracking
 * tests count passes through the sleep listener and read uploads from StubServer.events.
 */
package com.almeren.client.android.persistent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.almeren.client.android.PlacedAgentInternal;
import com.almeren.client.android.SdkState;
import com.zalvedor.hurricaneHound.core.StubServerRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import stubserver.StubServer;

@RunWith(StubServerRunner.class)
public class PlacedAgentTest {
	Application app;
	Activity activity;
	/**
	 * Counts completed tracking passes through the listener that startTracking adds.
	 */
	AtomicInteger sleeps = new AtomicInteger();

	@Before
	public void setUp() throws Exception {
		SdkState.reset();
		app = RuntimeEnvironment.getApplication();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A known hardware id lets the restricted-id test check that the uploaded dak is not this
		// raw value.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "hw-id");
	}

	/** As Controller.onCreate does; OK consents and registers, and later starts register silently. */
	@Test
	public void okInTheResearchDialogConsentsAndRegisters() throws Exception {
		PlacedAgent.setRestrictDeviceIds(activity, true);
		PlacedAgent.registerAppWithDialog(activity, "key");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Market Research", shadowOf(dialog).getTitle());
		// The key is stored as soon as the dialog shows, but tracking stays off until the user
		// answers.
		assertEquals("key", AgentSettings.getAppKey(app));
		assertFalse(AgentSettings.isTrackingEnabled(app));

		find(dialog.getWindow().getDecorView(), "OK").performClick();
		assertFalse(dialog.isShowing());
		assertTrue(AgentSettings.isTrackingEnabled(app));
		assertTrue(app.getSharedPreferences("com.almeren.client.android.persistent", Context.MODE_PRIVATE).getBoolean("research_consent", false));
		// OK sends exactly one location broadcast.
		assertEquals(1, locationBroadcasts());
		assertFalse(PlacedAgent.shouldDisplayDialog(activity, "key"));
		// Registration work is posted to the main looper, so the test runs it before waiting for
		// the stub to receive the user.
		shadowOf(Looper.getMainLooper()).idle();
		SdkState.await("registration", () -> !StubServer.users.isEmpty());
		assertTrue(new JSONObject(StubServer.users.values().iterator().next()).getBoolean("research"));

		// A later call shows no second dialog, yet it still sends a broadcast: a consented app
		// registers silently.
		PlacedAgent.registerAppWithDialog(activity, "key");
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals(2, locationBroadcasts());
	}

	/** No dialog without a network; Cancel keeps the refusal, registers nothing, and the dialog stays away. */
	@Test
	public void cancelRefusesAndNoNetworkShowsNothing() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, the dialog is neither wanted nor shown.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(PlacedAgent.shouldDisplayDialog(activity, "key"));
		PlacedAgent.registerAppWithDialog(activity, "key");
		assertNull(ShadowDialog.getLatestDialog());

		shadowOf(cm).setActiveNetworkInfo(network);
		assertTrue(PlacedAgent.shouldDisplayDialog(activity, "key"));
		PlacedAgent.registerAppWithDialog(activity, "key");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		find(dialog.getWindow().getDecorView(), "Cancel").performClick();
		assertFalse(dialog.isShowing());
		// The default here is true, so reading false shows that a false value was stored, not just
		// that the key is missing.
		assertFalse(app.getSharedPreferences("com.almeren.client.android.persistent", Context.MODE_PRIVATE).getBoolean("research_consent", true));
		assertFalse(AgentSettings.isTrackingEnabled(app));

		// After Cancel, later calls show nothing and send no location broadcasts.
		PlacedAgent.registerAppWithDialog(activity, "key");
		assertFalse(PlacedAgent.shouldDisplayDialog(activity, "key"));
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals(0, locationBroadcasts());
	}

	/** registerApp starts a session and its tracking pass (restricted device id); deregisterApp ends both. */
	@Test
	public void registerStartsTrackingAndDeregisterStopsIt() throws Exception {
		PlacedAgent.setRestrictDeviceIds(app, true);
		startTracking();
		assertEquals("key", AgentSettings.getAppKey(app));
		List<JSONObject> sent = uploaded();
		assertEquals("START_SESSION", sent.get(0).getString("event_type"));
		assertEquals("PAGE_VIEW", sent.get(1).getString("event_type"));
		assertEquals("default_page", sent.get(1).getJSONObject("at").getString("page_title"));
		JSONObject user = new JSONObject(StubServer.users.values().iterator().next());
		// With restricted ids, the dak field never carries the raw ANDROID_ID.
		assertNotEquals("hw-id", user.getString("dak"));

		// Deregistering stores END_SESSION on the device rather than uploading it, which is why
		// the test waits on stored events.
		PlacedAgent.deregisterApp(app);
		shadowOf(Looper.getMainLooper()).idle();
		SdkState.await("END_SESSION", () -> SdkState.stored(app).contains("END_SESSION"));
		assertFalse(AgentSettings.isTrackingEnabled(app));
		assertFalse(PlacedAgentInternal.getInstance(app, "key").isSessionActive());
		// Two days on the shadow clock plus a real second would allow another pass if tracking
		// were still running; the count stays at 1 and END_SESSION is never uploaded.
		ShadowSystemClock.advanceBy(Duration.ofDays(2));
		Thread.sleep(1000);
		assertEquals(1, sleeps.get());
		assertTrue(SdkState.stored(app).contains("END_SESSION"));
	}

	/** The log calls' events go up with the next pass; none without a key, with tracking off or without data. */
	@Test
	public void logCallsStoreSystemEventsOnlyWhenTracking() throws Exception {
		// Without a stored key, and then with a key but tracking off, the log calls store nothing.
		PlacedAgent.logUniqueId(app, "no key");
		AgentSettings.setAppKey(app, "key");
		PlacedAgent.logUniqueId(app, "tracking off");
		startTracking();
		PlacedAgent.logDemographics(app, "{\"age\":30}", "form", null);
		PlacedAgent.logFacebookLikes(app, "storms");
		PlacedAgent.logUniqueId(app, "u1");
		// Null data is ignored for each of the three log calls.
		PlacedAgent.logUniqueId(app, null);
		PlacedAgent.logFacebookLikes(app, null);
		PlacedAgent.logDemographics(app, null, "form", "1");
		// The second pass uploads whatever the log calls stored after the first.
		ShadowSystemClock.advanceBy(Duration.ofDays(1));
		SdkState.await("second pass", () -> sleeps.get() == 2);

		List<String> found = new ArrayList<String>();
		for (JSONObject e : uploaded()) {
			// Only SYSTEM_EVENT entries from the log calls are kept; session and page-view events
			// are dropped.
			if (e.getString("event_roll").equals("SYSTEM_EVENT") && !e.getString("event_type").contains("_SESSION")
					&& !e.getString("event_type").equals("PAGE_VIEW"))
				found.add(e.getString("event_type") + " " + sorted(e.getJSONObject("at")));
		}
		assertEquals(List.of("affiliate_demographics {dataJSON={\"age\":30}, source=form}", "facebook_data {likes=storms}",
				"affiliate_data {unique_id=u1}"), found);
	}

	private void startTracking() throws InterruptedException {
		PlacedAgentInternal.getInstance(app, "key").addListener(ms -> sleeps.incrementAndGet());
		// Tracking is enabled as soon as registerApp returns, before any pass runs.
		PlacedAgent.registerApp(app, "key");
		assertTrue(AgentSettings.isTrackingEnabled(app));
		shadowOf(Looper.getMainLooper()).idle();
		SdkState.await("first pass", () -> sleeps.get() == 1);
	}

	private List<JSONObject> uploaded() throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (String e : StubServer.events) l.add(new JSONObject(e));
		return l;
	}

	/**
	 * JSON key order is not fixed, so the keys are sorted into a TreeMap, whose toString gives a
	 * stable string such as {dataJSON=..., source=form}.
	 */
	private static TreeMap<String, String> sorted(JSONObject o) throws Exception {
		TreeMap<String, String> m = new TreeMap<String, String>();
		for (Iterator<String> k = o.keys(); k.hasNext();) {
			String key = k.next();
			m.put(key, o.getString(key));
		}
		return m;
	}

	private int locationBroadcasts() {
		int n = 0;
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (PlacedReceiver.ACTION_LOCATION.equals(i.getAction())) n++;
		return n;
	}

	/**
	 * Searches depth-first for the first TextView whose text matches exactly; dialog buttons are
	 * TextView subclasses, so this finds OK and Cancel. It returns null if nothing matches.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}
}
