/*
 * Drives the settings screen from the main menu. Tapping settings starts Settings for a result;
 * the test builds that activity from the same intent and edits its preferences, which land in the
 * "hhound" file. It then delivers RESULT_OK back to Controller between pause and resume. The test
 * checks that Controller takes in the new confirmExit value and, because the base map changed,
 * replaces its map fragment with one showing the chosen base map.
 */
package com.zalvedor.hurricaneHound.core;

import static com.zalvedor.hurricaneHound.core.MainSetup.launch;
import static com.zalvedor.hurricaneHound.core.MainSetup.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(StubServerRunner.class)
public class SettingsTest {
    /**
     * Converts the entry values to plain Strings so that assertArrayEquals can compare them with
     * String arrays.
     */
    static String[] values(PreferenceScreen screen, String key) {
        CharSequence[] v = ((ListPreference) screen.findPreference(key)).getEntryValues();
        String[] s = new String[v.length];
        for (int i = 0; i < v.length; i++)
            s[i] = v[i].toString();
        return s;
    }

    @Test
    @SuppressWarnings("deprecation")
    public void settingsEditTheHhoundPrefs_andANewBaseMapReloadsTheMap() {
        ActivityController<Controller> launch = launch();
        Controller c = launch.get();
        tap(c, ViewIds.menu_settings);
        ShadowActivity.IntentForResult request = shadowOf(c).getNextStartedActivityForResult();
        assertEquals(819, request.requestCode);
        // The Settings activity is built from the exact intent Controller sent, so any extras it
        // carries reach the screen.
        Settings settings = Robolectric.buildActivity(Settings.class, request.intent).setup().get();
        PreferenceScreen screen = settings.getPreferenceScreen();
        assertArrayEquals(new String[] {"AL", "EP", "Both"}, values(screen, "basin"));
        assertArrayEquals(new String[] {"mph", "knots", "kph"}, values(screen, "speedunits"));
        assertArrayEquals(new String[] {"falsecolornum", "red", "classic"}, values(screen, "stormTheme"));
        assertArrayEquals(new String[] {"1", "2", "3", "4"}, values(screen, "basemap"));
        // The fifth textScale entry value is "2.0".
        assertEquals("2.0", values(screen, "textScale")[4]);
        for (String key : new String[] {"showExample", "confirmExit", "showNotificationBar"})
            ((CheckBoxPreference) screen.findPreference(key)).setChecked(!((CheckBoxPreference) screen.findPreference(key)).isChecked());
        ((ListPreference) screen.findPreference("basemap")).setValue("1");
        // The default argument of true means the check passes only if false was actually written.
        assertFalse(c.getSharedPreferences("hhound", Context.MODE_PRIVATE).getBoolean("confirmExit", true));

        StormMapFragment before = c.mapFragment;
        // The result is delivered while the activity is paused, then resume and idle let
        // Controller act on it.
        launch.pause();
        shadowOf(c).receiveResult(request.intent, Activity.RESULT_OK, null);
        launch.resume();
        MainSetup.idle();
        assertFalse(c.confirmExit);
        // A changed base map makes Controller build a new map fragment, which parses "1" into
        // baseMap and is added under the tag "map".
        assertNotSame(before, c.mapFragment);
        assertEquals(1, c.mapFragment.baseMap);
        assertSame(c.mapFragment, c.getSupportFragmentManager().findFragmentByTag("map"));
    }
}
