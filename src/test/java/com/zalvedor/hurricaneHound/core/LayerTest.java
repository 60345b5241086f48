/*
 * Checks the layer selector that the layers menu item opens. It lists the eight layers in KEYS
 * order, checked as in DEFAULTS. A row click toggles a free layer, while radar refuses to become
 * checked and instead shows a "Paid edition only" prompt whose positive button opens a store
 * listing. After the dialog is dismissed, the choices are read back from the "hhound" preferences
 * and from the static flags on KmlLayer and WeatherTile. The second test shows that a radar choice
 * already saved as true still shows unchecked and leaves radar off.
 */
package com.zalvedor.hurricaneHound.core;

import static com.zalvedor.hurricaneHound.core.MainSetup.dialog;
import static com.zalvedor.hurricaneHound.core.MainSetup.idle;
import static com.zalvedor.hurricaneHound.core.MainSetup.launch;
import static com.zalvedor.hurricaneHound.core.MainSetup.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(StubServerRunner.class)
public class LayerTest {
    /**
     * Position in this array is the row position in the list; index 5 is radar, which both tests
     * address by position.
     */
    static final String[] KEYS = {"forecast", "prevTrack", "models", "surfAnal", "weather", "radar", "satellite", "myLocation"};
    /**
     * Parallel to KEYS: DEFAULTS[i] is the expected checkbox state of KEYS[i] on a fresh start, so
     * only forecast and satellite begin checked.
     */
    static final boolean[] DEFAULTS = {true, false, false, false, false, false, true, false};

    @Test
    public void layersToggle_radarStaysLocked_andTheMapFollowsOnDismiss() {
        Controller c = launch().get();
        tap(c, ViewIds.layers);
        LayerSelectorDialog selector = (LayerSelectorDialog) c.getSupportFragmentManager().findFragmentByTag("layers");
        ListView list = (ListView) selector.getDialog().findViewById(R.id.layerlist);
        // Creates the row views so that getChildAt(i) finds a row for every position; without this
        // step the checkbox lookups below would fail on null rows.
        shadowOf(list).populateItems();
        assertEquals(KEYS.length, list.getCount());
        for (int i = 0; i < KEYS.length; i++) {
            LayerItem item = (LayerItem) list.getItemAtPosition(i);
            assertEquals(KEYS[i], item.key);
            assertEquals(DEFAULTS[i], ((CheckBox) list.getChildAt(i).findViewById(R.id.CheckBox01)).isChecked());
        }
        assertEquals("Radar", ((TextView) list.getChildAt(5).findViewById(R.id.rowTextView)).getText().toString());

        // Row clicks flip forecast from true to false and prevTrack from false to true; the click
        // on row 5 tries to turn radar on.
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(1);
        shadowOf(list).performItemClick(5);
        CheckBox radarBox = (CheckBox) list.getChildAt(5).findViewById(R.id.CheckBox01);
        // Clicking the checkbox itself is the second way to check radar, and it must also leave
        // radar unchecked.
        radarBox.performClick();
        idle();
        assertFalse(radarBox.isChecked());
        assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.CheckBox01)).isChecked());
        // dialog returns null when no prompt with this title is showing, so a missing prompt fails
        // on the next line.
        AlertDialog prompt = dialog("Paid edition only");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(c).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.zalvedor.hurricaneHound.pro", store.getDataString());

        // The preferences and map flags are asserted only after this dismiss, which is the point
        // at which the test expects the choices to have reached them.
        selector.dismiss();
        idle();
        SharedPreferences prefs = c.getSharedPreferences("hhound", Context.MODE_PRIVATE);
        // Each default argument is the opposite of the expected value, so a key that was never
        // written also fails the assertion.
        assertFalse(prefs.getBoolean("forecast", true));
        assertTrue(prefs.getBoolean("prevTrack", false));
        assertFalse(prefs.getBoolean("radar", true));
        assertFalse(KmlLayer.showForecast);
        assertTrue(KmlLayer.showTracks);
        assertFalse(WeatherTile.radarEnabled);
    }

    @Test
    public void aSavedRadarChoiceStillShowsLockedAndUnchecked_andTheMapKeepsRadarOff() {
        Controller c = launch().get();
        // The choice is written after launch but before the selector opens, as if it had been
        // saved by an earlier run.
        c.getSharedPreferences("hhound", Context.MODE_PRIVATE).edit().putBoolean("radar", true).commit();
        tap(c, ViewIds.layers);
        // Opening the selector with radar saved as true still leaves the map's radar flag off.
        assertFalse(WeatherTile.radarEnabled);
        LayerSelectorDialog selector = (LayerSelectorDialog) c.getSupportFragmentManager().findFragmentByTag("layers");
        ListView list = (ListView) selector.getDialog().findViewById(R.id.layerlist);
        shadowOf(list).populateItems();
        assertFalse(((CheckBox) list.getChildAt(5).findViewById(R.id.CheckBox01)).isChecked());
        shadowOf(list).performItemClick(5);
        idle();
        assertTrue(dialog("Paid edition only").isShowing());
    }
}
