/*
 * Tests checkSurveyStatus, which answers through a callback. The first answer comes from the
 * server's me/info, later ones from the stored flag until the refresh interval passes, and the
 * answer is false with no key, with tracking off or with no network. register resets the
 * StubServer, advances the clock, registers KEY and marks the new user's survey as active. check
 * collects the answers in a list that the test thread can read while a background thread adds to
 * it. StubServer state is static and shared between tests, so tests reset it before they use it.
 */
package com.almeren.client.android.persistent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.almeren.client.android.PlacedAgentInternal;
import com.almeren.client.android.SdkState;
import com.zalvedor.hurricaneHound.core.StubServerRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

/** PlacedAgent.checkSurveyStatus against the stub server's me/info. */
@RunWith(StubServerRunner.class)
public class SurveyStatusTest {
    /**
     * SurveyScreenTest registers this key too, to turn tracking back on after a deregister.
     */
    static final String KEY = "survey-key";

    /** A registered, tracking app whose user has a survey waiting on the server; returns the user id. */
    static String register(Activity activity) {
        StubServer.reset();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        PlacedAgent.registerApp(activity, KEY);
        String user = PlacedAgentInternal.getInstance(activity, KEY).getUserId();
        // The map is keyed by the user id the SDK generated, so registration must come first.
        StubServer.activeSurveys.put(user, true);
        return user;
    }

    static List<Boolean> check(Activity activity) {
        // CopyOnWriteArrayList lets the callback add answers from the check's background thread
        // while the test thread polls the list.
        List<Boolean> answers = new CopyOnWriteArrayList<>();
        PlacedAgent.checkSurveyStatus(activity, answers::add);
        return answers;
    }

    @Test
    public void asksServerThenStoredUntilRefreshDue() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String user = register(activity);
        // The second call is made while the first is still pending.
        List<Boolean> first = check(activity), dropped = check(activity);
        // Waits for both the answer and surveyCheckTask returning to null, so later checks find no
        // pending task.
        SdkState.await("the survey check", () -> !first.isEmpty() && SurveyLauncher.surveyCheckTask == null);
        assertEquals(List.of(true), first);
        assertTrue("a call while one is pending is dropped", dropped.isEmpty());
        assertTrue(AgentSettings.isSurveyAvailable(activity));

        // within the hour the stored answer holds, whatever the server now says
        StubServer.activeSurveys.put(user, false);
        // Answered at once from the stored flag: the list already holds true when check returns,
        // with no waiting.
        assertEquals(List.of(true), check(activity));

        // refresh due: asked again; a failed answer stores false and leaves the refresh due
        activity.getSharedPreferences("com.almeren.client.android.persistent", Context.MODE_PRIVATE).edit()
                .putLong("survey_checked", System.currentTimeMillis() - AgentSettings.SURVEY_REFRESH_INTERVAL).commit();
        // Requests to this host now fail, so the check gets no answer from the server.
        StubServer.failing.add("api.almeren.com");
        List<Boolean> failed = check(activity);
        SdkState.await("the failed check", () -> !failed.isEmpty());
        assertEquals(List.of(false), failed);
        assertFalse(AgentSettings.isSurveyAvailable(activity));
        assertTrue(AgentSettings.shouldRefreshSurveyStatus(activity));
        // Clears the failing host so that later tests can reach the server.
        StubServer.reset();
    }

    @Test
    public void refusesWithoutKeyTrackingOrNetwork() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A fresh activity has no key registered, so the answer is false at once.
        assertEquals(List.of(false), check(activity));

        register(activity);
        PlacedAgent.deregisterApp(activity);
        assertEquals(List.of(false), check(activity));

        PlacedAgent.registerApp(activity, KEY);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connectivity, so the check answers false without making a
        // request.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(List.of(false), check(activity));
    }
}
