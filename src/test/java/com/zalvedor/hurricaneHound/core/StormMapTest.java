/*
 * Drives the storm map screen under Robolectric against the shared StubServer. Each test starts
 * Controller through start(), then reads the fragment's storms list, map view and info box, and
 * drives taps, menu items, preference changes and reloads. After anything that reloads, a test
 * waits with until for storms to be non-null before it asserts. Server state is static and shared
 * by every test, so a host a test marks as failing stays failing until the test clears it or
 * resetServer runs.
 */
package com.zalvedor.hurricaneHound.core;

import static com.zalvedor.hurricaneHound.core.MainSetup.until;
import static com.zalvedor.hurricaneHound.core.MapHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.mapquest.android.maps.BoundingBox;
import com.mapquest.android.maps.GeoPoint;
import com.zalvedor.mapwrap.MapWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The storm map, from Controller against the stub server. */
@RunWith(StubServerRunner.class)
public class StormMapTest {
    /**
     * Current position of storm al092024 (ORLA) in microdegrees, 25.1N 75.2W. Tapping it opens
     * that storm's box, and the rotation and pinch tests centre the map here.
     */
    static final GeoPoint ORLA = new GeoPoint(25100000, -75200000);

    /**
     * Runs after every test, so failing hosts, the off-season flag and the other server state one
     * test sets don't reach the next.
     */
    @After
    public void resetServer() {
        StubServer.reset();
    }

    /**
     * Keeps only the KmlLayer entries, in list order, so forecast tracks and outlooks in the same
     * list are left out.
     */
    static List<String> names(List storms) {
        List<String> names = new ArrayList<>();
        for (Object o : storms)
            if (o instanceof KmlLayer)
                names.add(((KmlLayer) o).stormName);
        return names;
    }

    /** The map is centred on the box round every element and shows all of it. */
    static void assertFitted(StormMapFragment map) {
        // Each element adds its north-west (ul) and south-east (lr) corners, so the box built from
        // them covers every element. The map centre must equal that box's centre exactly, while
        // the visible box only has to enclose it.
        List<GeoPoint> corners = new ArrayList<>();
        for (Object e : map.storms) {
            BoundingBox b = ((MapElement) e).getBoundingBox();
            corners.add(b.ul);
            corners.add(b.lr);
        }
        BoundingBox all = BoundingBox.calculateBoundingBoxGeoPoint(corners), view = map.mapView.getBoundingBox(null);
        assertEquals(all.getCenter().getLongitudeE6(), map.mapView.getCenter().getLongitudeE6());
        assertEquals(all.getCenter().getLatitudeE6(), map.mapView.getCenter().getLatitudeE6());
        // The view's west edge must be at or west of the elements' west edge, and its east edge at
        // or east of theirs.
        assertTrue(view.ul.getLongitudeE6() <= all.ul.getLongitudeE6() && view.lr.getLongitudeE6() >= all.lr.getLongitudeE6());
        // The view's north edge must be at or north of the elements', and its south edge at or
        // south of theirs.
        assertTrue(view.ul.getLatitudeE6() >= all.ul.getLatitudeE6() && view.lr.getLatitudeE6() <= all.lr.getLatitudeE6());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void stormsLoadFromTheZipAndShow() throws Exception {
        // start() has to return with the first load finished, because storms is read at once
        // without waiting.
        StormMapFragment map = start().get().mapFragment;
        assertEquals(List.of("al092024", "ep122024"), names(map.storms));
        // The layer draws the fragment's own list object, not a copy.
        assertSame(map.storms, map.stormLayer.elements);
        // The track at 0 and the outlook at 3 are not KmlLayers, so names skips them.
        assertEquals(4, ((ForecastTrack) map.storms.get(0)).segments.size());
        assertEquals(3, ((Outlook) map.storms.get(3)).outlines.size());

        KmlLayer orla = storm(map.storms, "al092024");
        assertEquals("005", orla.stormNumber);
        // The suffix is an empty string here, not null.
        assertEquals("", orla.stormSuffix);
        assertEquals(6, orla.symbols.size());
        assertEquals(3, orla.tracks.size());
        assertEquals(1, orla.coverages.size());
        assertEquals("ORLA", ((StormNameElement) orla.labels.get(0)).name);
        assertEquals(WarningType.HWA, ((WindWarningElement) orla.markers.get(0)).type);
        assertEquals(WarningType.TWR, ((WindWarningElement) orla.markers.get(1)).type);

        assertFitted(map);

        // draw returns a log of what painting the map did; the bitmap24 count and both name texts
        // show that both storms were painted.
        List<String> drawn = draw(map.mapView);
        assertEquals(12, count(drawn, "bitmap24"));
        assertTrue(drawn.contains("text:ORLA") && drawn.contains("text:KENJI"));
        assertEquals(View.GONE, map.mapView.getRootView().findViewById(ViewIds.noStorms).getVisibility());
    }

    @Test
    public void basinExampleOffSeasonAndFailedDownloads() throws Exception {
        ActivityController<Controller> launch = start();
        StormMapFragment map = launch.get().mapFragment;
        // Chosen in Settings, while the map is paused.
        launch.pause();
        // These preferences are written while the activity is paused, so it is resume that picks
        // up the EP basin and the example storm.
        prefs().edit().putString("basin", "EP").putBoolean("showExample", true).commit();
        launch.resume();
        until(() -> map.storms != null);
        // The EP storm comes first and the example storm al012024 last; the Atlantic storm
        // al092024 is no longer in the list.
        assertEquals(List.of("ep122024", "al012024"), names(map.storms));
        // The outlook has 1 outline here, against 3 with the default settings.
        assertEquals(1, ((Outlook) map.storms.get(2)).outlines.size());
        assertFitted(map);

        // Refresh from the menu: the CDN is down, so www answers.
        StubServer.failing.add("cdn.storms.example");
        // Builds the real options menu and selects its refresh item, the same path a user's tap
        // takes.
        MenuBuilder menu = new MenuBuilder(launch.get());
        launch.get().onCreateOptionsMenu(menu);
        launch.get().onOptionsItemSelected(menu.findItem(ViewIds.menu_refresh));
        until(() -> map.storms != null);
        // The same list as before, because the www host served the zip while the CDN answered 503.
        assertEquals(List.of("ep122024", "al012024"), names(map.storms));
        StubServer.failing.clear();
        // The roles are now swapped, with www down and the CDN up, and a direct loader call still
        // returns 4 layers.
        StubServer.failing.add("www.storms.example");
        assertEquals(4, StormDataLoader.fetchStormLayers("").size());

        // Both down while a storm box is open: the error toast, and back still closes the box.
        tap(map.mapView, new GeoPoint(16500000, -104800000), 7);
        // The tap above opened KENJI's box, at the point the discussion test also taps. From here
        // on both hosts answer 503.
        StubServer.failing.add("cdn.storms.example");
        map.reload();
        until(() -> map.storms != null);
        // A failed load leaves an empty list rather than null, which is why the until above still
        // ends.
        assertTrue(map.storms.isEmpty());
        assertEquals("Error loading current storm information", ShadowToast.getTextOfLatestToast());
        launch.get().onBackPressed();
        assertEquals(View.GONE, map.mapView.getRootView().findViewById(ViewIds.storminfo).getVisibility());

        StubServer.failing.clear();
        // Off season the server's zips hold no storm files, and with the example turned off
        // nothing else is added.
        StubServer.offSeason = true;
        prefs().edit().putBoolean("showExample", false).commit();
        map.reload();
        until(() -> map.storms != null);
        assertEquals(List.of(), names(map.storms));
        draw(map.mapView);
        // With an empty list, the no-storms view shows.
        assertEquals(View.VISIBLE, map.mapView.getRootView().findViewById(ViewIds.noStorms).getVisibility());
    }

    @Test
    public void tappingAStormPointOpensItsBox() throws Exception {
        ActivityController<Controller> launch = start();
        StormMapFragment map = launch.get().mapFragment;
        View box = map.mapView.getRootView().findViewById(ViewIds.storminfo);
        // Opens the box for ORLA's current point. Its text is in mph, the unit used before any
        // speedunits preference is written.
        tap(map.mapView, ORLA, 7);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals("Hurricane ORLA", text(box, ViewIds.stormname));
        assertEquals("Current Position\nCategory 2\nLocation: 25.1N, 75.2W\nMovement: WNW at 12 mph\n"
                + "Max winds/Gusts: 104/127 mph\nMin. Pressure: 970mb\nValid at: 11 AM EDT Tue Aug 20 2024",
                text(box, ViewIds.details).trim());
        box.findViewById(ViewIds.closebutton).performClick();
        assertEquals(View.GONE, box.getVisibility());

        // Switching to knots changes the numbers and not just the label. 104/127 mph become 90/110
        // knots and 12 mph becomes 10 knots, a factor of about 1.15 mph per knot.
        prefs().edit().putString("speedunits", "knots").commit();
        tap(map.mapView, ORLA, 7);
        assertTrue(text(box, ViewIds.details).contains("Movement: WNW at 10 knots\nMax winds/Gusts: 90/110 knots"));
        // Back hides the open box and is consumed there, so the activity doesn't finish.
        launch.get().onBackPressed();
        assertEquals(View.GONE, box.getVisibility());
        assertFalse(launch.get().isFinishing());

        // A past track point shows the shorter box, without the text buttons.
        prefs().edit().putBoolean("prevTrack", true).commit();
        // With prevTrack set, the past point at 24.4N 73.2W can be tapped. Its box is headed with
        // the type code HU instead of the full type name.
        tap(map.mapView, new GeoPoint(24400000, -73200000), 8);
        assertEquals("HU ORLA", text(box, ViewIds.stormname));
        assertEquals("1500 UTC Aug 19 2024\nLocation: 24.4N, 73.2W\nMax winds: 75 knots\nMin. Pressure: 982mb",
                text(box, ViewIds.details).trim());
        assertEquals(View.GONE, box.findViewById(ViewIds.PubAdvButton).getVisibility());

        // A warning line names itself.
        tap(map.mapView, new GeoPoint(26900000, -80000000), 8);
        // Tapping a warning line gives a toast with its name instead of opening the box.
        assertEquals("Hurricane Watch", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void advisoryAndDiscussionButtonsOpenTheNhcText() throws Exception {
        ActivityController<Controller> launch = start();
        StormMapFragment map = launch.get().mapFragment;
        View box = map.mapView.getRootView().findViewById(ViewIds.storminfo);
        tap(map.mapView, ORLA, 7);
        // The advisory button starts DocumentActivity with the page address and a title in its
        // extras.
        box.findViewById(ViewIds.PubAdvButton).performClick();
        Intent doc = shadowOf(launch.get()).getNextStartedActivity();
        assertEquals(DocumentActivity.class.getName(), doc.getComponent().getClassName());
        String url = doc.getStringExtra("com.zalvedor.hurricaneHound.core.documenturl");
        // StubServer serves storm number NN under bin (NN-1)%5+1. Storm 09 therefore gives AT4,
        // and KENJI's 12 gives EP2 below.
        assertEquals("http://www.nhc.noaa.gov/text/MIATCPAT4.shtml?text", url);
        assertEquals("Public Advisory - Hurricane ORLA", doc.getStringExtra("com.zalvedor.hurricaneHound.core.documenttitle"));
        // The fetched text starts at the product's first line, with the page markup removed.
        assertTrue(HtmlTextFetcher.fetchPreformattedText(url).startsWith("BULLETIN\nHURRICANE ORLA ADVISORY NUMBER 5"));

        tap(map.mapView, new GeoPoint(16500000, -104800000), 7);
        box.findViewById(ViewIds.discussionButton).performClick();
        doc = shadowOf(launch.get()).getNextStartedActivity();
        url = doc.getStringExtra("com.zalvedor.hurricaneHound.core.documenturl");
        assertEquals("http://www.nhc.noaa.gov/text/MIATCDEP2.shtml?text", url);
        assertTrue(HtmlTextFetcher.fetchPreformattedText(url).startsWith("TROPICAL STORM KENJI DISCUSSION NUMBER 10"));
    }

    @Test
    public void rotationKeepsStormsCentreAndZoom() throws Exception {
        ActivityController<Controller> launch = start();
        StormMapFragment map = launch.get().mapFragment;
        List storms = map.storms;
        // Zoom and centre are set by hand so that the checks show they were carried over, not
        // recomputed by fitting the storms.
        map.mapView.setZoom(6);
        map.mapView.setCenter(ORLA);
        launch.recreate();
        // The new fragment sets up its layer after it is created, so the test waits for it.
        until(() -> launch.get().mapFragment.stormLayer != null);
        StormMapFragment rotated = launch.get().mapFragment;
        assertNotSame(map, rotated);
        // The new fragment reuses the loaded list object instead of replacing it with a fresh
        // load.
        assertSame(storms, rotated.storms);
        assertSame(storms, rotated.stormLayer.elements);
        assertEquals(6, rotated.mapView.getZoomLevel());
        assertEquals(ORLA.getLatitudeE6(), rotated.mapView.getCenter().getLatitudeE6());
        assertEquals(ORLA.getLongitudeE6(), rotated.mapView.getCenter().getLongitudeE6());
    }

    /** A pinch doesn't pan; when the first finger lifts, the other pans by its own travel only. */
    @Test
    public void twoFingersDontThrowTheMap() throws Exception {
        MapWrapper view = start().get().mapFragment.mapView;
        view.setZoom(6);
        view.setCenter(ORLA);
        // After a two-finger pinch the centre must not have moved at all.
        DocumentTest.pinch(view, 50, 90);
        assertEquals(ORLA.getLongitudeE6(), view.getCenter().getLongitudeE6());
        assertEquals(ORLA.getLatitudeE6(), view.getCenter().getLatitudeE6());

        // The point 40 px right of centre, taken before the drag, is where the centre should end
        // up.
        GeoPoint right = view.getProjection().fromPixels(view.getWidth() / 2 + 40, view.getHeight() / 2);
        // The first finger goes down at (100,100) and a second at (300,200), then the first lifts.
        // The remaining finger moves from (300,200) to (260,200), which is 40 px left and 0 down,
        // so the centre moves 40 px right. Measuring from the lifted finger's (100,100) would
        // instead give 160 px and 100 px of travel.
        view.dispatchTouchEvent(DocumentTest.event(MotionEvent.ACTION_DOWN, 100, 100));
        // Second pointer down, with pointer index 1 packed into the action's index bits.
        view.dispatchTouchEvent(DocumentTest.event(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 300, 200));
        // The index bits are 0 here, so it is the first finger, at (100,100), that lifts.
        view.dispatchTouchEvent(DocumentTest.event(MotionEvent.ACTION_POINTER_UP, 100, 100, 300, 200));
        view.dispatchTouchEvent(DocumentTest.event(MotionEvent.ACTION_MOVE, 260, 200));
        view.dispatchTouchEvent(DocumentTest.event(MotionEvent.ACTION_UP, 260, 200));
        // Allows 20000 microdegrees of rounding on longitude. Latitude must match exactly because
        // the finger's y never changed.
        assertEquals(right.getLongitudeE6(), view.getCenter().getLongitudeE6(), 20000);
        assertEquals(ORLA.getLatitudeE6(), view.getCenter().getLatitudeE6());
    }
}
