/*
 * Checks how Controller registers a push id with the storm server. On start it registers, then
 * stores the id, the app version and an expiry one week ahead in the "Controller" preferences; the
 * stub server records the id in pushIds. When the server fails, nothing is stored, so the next
 * start sends the id again. getRegistrationId returns "" once the stored version differs from the
 * current one or the expiry has passed. StubServer.reset clears the shared stub state at the start
 * of each test that contacts the server.
 */
package com.zalvedor.hurricaneHound.core;

import static com.zalvedor.hurricaneHound.core.MainSetup.launch;
import static com.zalvedor.hurricaneHound.core.MainSetup.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

@RunWith(StubServerRunner.class)
public class RegistrationTest {
    /**
     * 604,800,000 ms; the L suffix makes the whole product a long.
     */
    static final long WEEK = 7 * 24 * 3600 * 1000L;

    @Test
    public void resumeRegistersWithTheStormServerAndKeepsTheIdForAWeek() throws Exception {
        StubServer.reset();
        long before = System.currentTimeMillis();
        Controller c = launch().get();
        SharedPreferences prefs = c.getSharedPreferences("Controller", Context.MODE_PRIVATE);
        // Registration finishes in the background; this waits until the id has been written.
        until(() -> prefs.contains("registration_id"));
        String id = prefs.getString("registration_id", null);
        assertTrue(StubServer.pushIds.contains(id));
        assertEquals(id, c.registrationId);
        // The stored version is 1, the same version that the third test treats as current.
        assertEquals(1, prefs.getInt("appVersion", 0));
        long expiry = prefs.getLong("onServerExpirationTimeMs", 0);
        // The expiry must be one week after a moment between the start of the test and now.
        assertTrue(expiry >= before + WEEK && expiry <= System.currentTimeMillis() + WEEK);
        assertEquals(id, Controller.getRegistrationId(c));
    }

    @Test
    public void anIdTheServerRefusedIsNotKept_andTheNextStartSendsItAgain() throws Exception {
        StubServer.reset();
        // Every request to this host fails until the list is cleared below.
        StubServer.failing.add("www.storms.example");
        launch();
        // The wait ends when Controller logs its "Error :" message, the only sign here that the
        // failed attempt has finished.
        until(() -> ShadowLog.getLogsForTag("Controller").stream().anyMatch(l -> l.msg.startsWith("Error :")));
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Controller", Context.MODE_PRIVATE);
        assertFalse(prefs.contains("registration_id"));
        assertTrue(StubServer.pushIds.isEmpty());

        StubServer.failing.clear();
        // A second launch in the same test, now with the server answering, stores the id and
        // reports it.
        launch();
        until(() -> prefs.contains("registration_id"));
        assertTrue(StubServer.pushIds.contains(prefs.getString("registration_id", null)));
    }

    @Test
    public void anIdOfAnotherVersionOrPastItsExpiryIsDropped() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("Controller", Context.MODE_PRIVATE);
        prefs.edit().putString("registration_id", "id1").putInt("appVersion", 1)
                .putLong("onServerExpirationTimeMs", System.currentTimeMillis() + 60000).commit();
        assertEquals("id1", Controller.getRegistrationId(context));
        // A version different from the current one makes the stored id unusable, even though it
        // has not expired.
        prefs.edit().putInt("appVersion", 0).commit();
        assertEquals("", Controller.getRegistrationId(context));
        // An expiry 1 ms in the past also gives "", even with the right version.
        prefs.edit().putInt("appVersion", 1).putLong("onServerExpirationTimeMs", System.currentTimeMillis() - 1).commit();
        assertEquals("", Controller.getRegistrationId(context));
    }
}
