/*
 * Each test starts Controller through MapHarness.start, changes keys in the "hhound" preferences
 * and then checks the result. It checks what the map draws, which overlays it registers, and which
 * toasts, prompts and detail text appear. Every preference commit is followed directly by a draw
 * or an overlay lookup with no screen reopened, so the map has to react to preference changes by
 * itself. Layers that fetch data (surface analysis, weather tiles, location) are awaited with
 * until before their drawing is checked.
 */
package com.zalvedor.hurricaneHound.core;

import static com.zalvedor.hurricaneHound.core.MainSetup.dialog;
import static com.zalvedor.hurricaneHound.core.MainSetup.until;
import static com.zalvedor.hurricaneHound.core.MapHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mapquest.android.maps.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The storm map's layers: preferences show and hide layers; my location. */
@RunWith(StubServerRunner.class)
public class MapLayersTest {
    @Test
    public void stormLayersFollowThePreferences() throws Exception {
        StormMapFragment map = start().get().mapFragment;
        List<String> drawn = draw(map.mapView);
        // Records the number of paths with default layers as a baseline, so that the models layer
        // can later be measured as an increase over it.
        long paths = count(drawn, "path");
        // With only the defaults on, forecast draws twelve 24-px icons.
        assertEquals(12, count(drawn, "bitmap24"));
        // The background fill is the first thing drawn; this colour goes with the default
        // satellite setting, and a different one appears once satellite is off.
        assertEquals("color:ff1c2b3a", drawn.get(0));

        // Turning off forecast removes every 24-px icon and the ORLA label.
        prefs().edit().putBoolean("forecast", false).commit();
        drawn = draw(map.mapView);
        assertEquals(0, count(drawn, "bitmap24"));
        assertFalse(drawn.contains("text:ORLA"));

        prefs().edit().putBoolean("forecast", true).putBoolean("prevTrack", true).commit();
        // Adding prevTrack to forecast raises the icon count from 12 to 18.
        assertEquals(18, count(draw(map.mapView), "bitmap24"));

        // Models adds exactly four paths to the baseline, and turning satellite off changes the
        // first fill colour.
        prefs().edit().putBoolean("models", true).putBoolean("satellite", false).commit();
        drawn = draw(map.mapView);
        assertEquals(paths + 4, count(drawn, "path"));
        assertEquals("color:ffb5d0e8", drawn.get(0));
    }

    @Test
    public void surfaceAnalysisShowsTheWpcFronts() throws Exception {
        StormMapFragment map = start().get().mapFragment;
        prefs().edit().putBoolean("surfAnal", true).commit();
        FrontsLayer fronts = map.surfAnalLayer;
        // Turning on surfAnal registers the fragment's own FrontsLayer under the name "SurfAnal"
        // at once, before any data has arrived.
        assertSame(fronts, map.mapView.findOverlay("SurfAnal"));
        // loaded is set only when the front data has been fetched in the background.
        until(() -> fronts.loaded);
        // In order: highs, lows, then cold, warm, occluded and stationary fronts, then troughs.
        assertEquals(List.of(3, 3, 1, 1, 1, 1, 2), List.of(fronts.highs.size(), fronts.lows.size(), fronts.coldFronts.size(),
                fronts.warmFronts.size(), fronts.occludedFronts.size(), fronts.stationaryFronts.size(), fronts.troughs.size()));
        // A front is a list of points; the first cold front has five of them.
        assertEquals(5, ((List) fronts.coldFronts.get(0)).size());
        PressureLabel high = (PressureLabel) fronts.highs.get(0);
        assertEquals(1030, high.pressure);
        // Coordinates are stored as integer micro-degrees, so 39500000 is 39.5° N and -123400000
        // is 123.4° W.
        assertEquals(39500000, high.location.getLatitudeE6());
        assertEquals(-123400000, high.location.getLongitudeE6());
        List<String> drawn = draw(map.mapView);
        // Each high is drawn as an "H" and each low as an "L", one label per feature.
        assertEquals(3, count(drawn, "text:H"));
        assertEquals(3, count(drawn, "text:L"));

        // A tap at a feature's position at zoom 7 shows a toast naming its kind, and its pressure
        // for highs and lows.
        tap(map.mapView, new GeoPoint(33000000, -65000000), 7);
        assertEquals("High - 1025mb", ShadowToast.getTextOfLatestToast());
        tap(map.mapView, new GeoPoint(24500000, -97500000), 7);
        assertEquals("Low - 1004mb", ShadowToast.getTextOfLatestToast());
        tap(map.mapView, new GeoPoint(42250000, -86000000), 7);
        assertEquals("Cold Front", ShadowToast.getTextOfLatestToast());
        tap(map.mapView, new GeoPoint(32500000, -112500000), 7);
        assertEquals("Stationary Front", ShadowToast.getTextOfLatestToast());

        prefs().edit().putBoolean("surfAnal", false).commit();
        assertFalse(draw(map.mapView).contains("text:H"));
    }

    @Test
    public void weatherImageryComesFromTheWms() throws Exception {
        StormMapFragment map = start().get().mapFragment;
        prefs().edit().putBoolean("weather", true).commit();
        // The weather preference is mirrored into a static flag on WeatherTile as soon as it is
        // committed.
        assertTrue(WeatherTile.satelliteEnabled);
        map.mapView.setZoom(6);
        map.mapView.setCenter(new GeoPoint(25100000, -75200000));
        // The first draw only places the visible tiles in the cache; they load in the background.
        draw(map.mapView);
        assertFalse(map.tileOverlay.tileCache.cache.isEmpty());
        // Waits until every cached tile reports LOADED.
        until(() -> map.tileOverlay.tileCache.cache.values().stream()
                .allMatch(t -> ((WeatherTile) t).state == TileState.LOADED));
        int tiles = map.tileOverlay.tileCache.cache.size();
        // Each loaded tile is drawn exactly once as a 256-px bitmap.
        assertEquals(tiles, count(draw(map.mapView), "bitmap256"));

        prefs().edit().putBoolean("weather", false).commit();
        assertFalse(WeatherTile.satelliteEnabled);
        assertEquals(0, count(draw(map.mapView), "bitmap256"));
    }

    @Test
    public void noLocationServicesAsksOnce() throws Exception {
        ActivityController<Controller> launch = start();
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Every provider is disabled before myLocation is turned on, so the layer has no location
        // source at all.
        for (String provider : lm.getAllProviders())
            shadowOf(lm).setProviderEnabled(provider, false);
        prefs().edit().putBoolean("myLocation", true).commit();
        // Turning the preference on is enough to show the prompt; no menu or screen is opened.
        AlertDialog dialog = dialog("No location services available.");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(launch.get()).getNextStartedActivity().getAction());

        // Committing an unrelated key while myLocation is still on brings the prompt back.
        prefs().edit().putString("speedunits", "kph").commit();
        dialog = dialog("No location services available.");
        ((CheckBox) shadowOf(dialog).getView()).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs().getBoolean("myLocation", true));
        assertNull(launch.get().mapFragment.locationLayer);

        prefs().edit().putBoolean("myLocation", true).commit();
        // With the box checked once, turning myLocation on again shows no prompt, and dialog
        // returns null.
        assertNull(dialog("No location services available."));
    }

    @Test
    public void myLocationShowsTheFixAndTheDistance() throws Exception {
        StormMapFragment map = start().get().mapFragment;
        prefs().edit().putBoolean("myLocation", true).commit();
        // The location overlay is registered under the name "Location" as soon as the preference
        // is on.
        assertSame(map.locationLayer, map.mapView.findOverlay("Location"));
        Location miami = new Location(LocationManager.GPS_PROVIDER);
        miami.setLatitude(25.7743);
        miami.setLongitude(-80.1937);
        miami.setAccuracy(50);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // A 50 m accuracy fix in Miami fed through the shadowed LocationManager.
        shadowOf(lm).simulateLocation(miami);
        until(() -> map.locationLayer.getLocation() != null);
        // With a fix, the location layer adds two circles to the drawing.
        assertEquals(2, count(draw(map.mapView), "circle"));
        GeoPoint north = new GeoPoint(50.0, -80.0); // a fix outside the fit made at the start
        // computeBounds widens the fitted bounds to include the given point, so its upper-left
        // latitude becomes 50°.
        assertEquals(north.getLatitudeE6(), map.stormLayer.computeBounds(north).ul.getLatitudeE6());

        tap(map.mapView, StormMapTest.ORLA, 7);
        float[] metres = new float[1];
        // distanceBetween gives metres; dividing by 1609.344 gives statute miles, and the int cast
        // truncates them as the detail text does. ORLA at 25.1, -75.2 lies east of Miami, hence
        // "E".
        Location.distanceBetween(25.7743, -80.1937, 25.1, -75.2, metres);
        String details = ((TextView) map.mapView.getRootView().findViewById(ViewIds.details)).getText().toString();
        assertTrue(details, details.contains((int) (metres[0] / 1609.344) + " miles E of your location"));
    }
}
