/*
 * Tests the map's rules directly on MapWrapper, GeometryUtils, StormPointElement, KmlLayer and
 * WeatherTile, with no Controller started. map builds a 400×300 view at a given zoom and centre.
 * The tests check pixel round trips, panning, zooming and wrapping at 180°, the pixel tolerances
 * of the hit tests, wind-to-category bands and unit conversion, which KML placemarks become
 * symbols, and how weather tiles are indexed and bounded. Tests that change static state, such as
 * speedUnits and satelliteEnabled, restore it in finally blocks because later tests share it.
 */
package com.zalvedor.hurricaneHound.core;

import static org.junit.Assert.*;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ZoomControls;

import com.mapquest.android.maps.BoundingBox;
import com.mapquest.android.maps.GeoPoint;
import com.zalvedor.mapwrap.MapProjection;
import com.zalvedor.mapwrap.MapWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** The rules the storm map rests on: projection, hit tests, categories and units, KML, weather tiles. */
@RunWith(StubServerRunner.class)
public class MapRulesTest {
    static MapWrapper map(int zoom, double lat, double lon) {
        MapWrapper map = new MapWrapper(RuntimeEnvironment.getApplication());
        // Layout comes first so that the projection has the 400×300 size when the zoom and centre
        // are applied.
        map.layout(0, 0, 400, 300);
        map.setZoom(zoom);
        map.setCenter(new GeoPoint(lat, lon));
        return map;
    }

    @Test
    public void projectionRoundTripAndZoomToSpan() {
        MapWrapper map = new MapWrapper(RuntimeEnvironment.getApplication());
        map.setCenter(new GeoPoint(25.0, -75.0));
        // The span is requested before the view has a size, and the zoom is read only after
        // layout.
        map.zoomToSpan(10000000, 20000000);
        map.layout(0, 0, 400, 300);
        // 20 degrees across 400 px: 227 px at zoom 5, 455 px at zoom 6.
        assertEquals(5, map.getZoomLevel());
        MapProjection p = map.getProjection();
        // The centre point projects to the middle of the 400×300 view.
        assertEquals(new Point(200, 150), p.toPixels(new GeoPoint(25.0, -75.0), null));
        // The round trip must be exact for a corner, an edge pixel and a bottom-row pixel.
        for (Point px : new Point[] {new Point(0, 0), new Point(399, 7), new Point(123, 299)})
            assertEquals(px, p.toPixels(p.fromPixels(px.x, px.y), null));
        // Pixel (400, 0) is the top-right corner, so it lies north and east of the centre.
        GeoPoint ne = p.fromPixels(400, 0);
        assertTrue(ne.getLatitude() > 25 && ne.getLongitude() > -75);

        // A drag pans by the finger's travel without tapping; the built-in controls zoom.
        GeoPoint right = p.fromPixels(300, 150);
        long t = SystemClock.uptimeMillis();
        // The finger moves 100 px to the left, so the point that was 100 px right of centre
        // becomes the new centre.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 150, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 150, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 200, 150, 0));
        assertEquals(right.getLongitudeE6(), map.getCenter().getLongitudeE6());
        map.setBuiltInZoomControls(true);
        // The zoom controls are the map's first child; per the assertions, their child 1 zooms in
        // and child 0 zooms out.
        ZoomControls zoom = (ZoomControls) map.getChildAt(0);
        zoom.getChildAt(1).performClick();
        assertEquals(6, map.getZoomLevel());
        zoom.getChildAt(0).performClick();
        assertEquals(5, map.getZoomLevel());

        // The world is 4096 px wide at zoom 5 (which also gives 227 px for 20°). With the centre
        // at 179.5°, the point at -179.5° is 1° east across the antimeridian: 11.4 px, rounded to
        // 11, so x is 211. The projection p was fetched earlier and still follows the new centre.
        map.setCenter(new GeoPoint(0.0, 179.5));
        assertEquals(200 + Math.round(4096 / 360.0), p.toPixels(new GeoPoint(0.0, -179.5), null).x);
        BoundingBox box = map.getBoundingBox(null);
        // The box crosses 180°, so its upper-left longitude is larger than its lower-right one
        // while latitudes keep their usual order.
        assertTrue(box.ul.getLongitudeE6() > box.lr.getLongitudeE6() && box.ul.getLatitudeE6() > box.lr.getLatitudeE6());
    }

    @Test
    public void nearAndNearPathTolerance() {
        MapProjection p = map(10, 25.0, -75.0).getProjection();
        GeoPoint a = p.fromPixels(100, 100);
        // At zoom 10 the tolerance is under 20 px: an offset of (10, 10), about 14.1 px, is near,
        // and (12, 16), exactly 20 px, is not.
        assertTrue(GeometryUtils.isNear(a, p.fromPixels(110, 110), p));
        assertFalse(GeometryUtils.isNear(a, p.fromPixels(112, 116), p));
        // A null point is never near.
        assertFalse(GeometryUtils.isNear(a, null, p));

        List path = List.of(p.fromPixels(0, 0), p.fromPixels(200, 0), p.fromPixels(200, 200));
        // Distance is measured to the segments: 19 px from the top edge is near and 20 px is not.
        assertTrue(GeometryUtils.isNearPath(p.fromPixels(100, 19), path, p));
        assertFalse(GeometryUtils.isNearPath(p.fromPixels(100, 20), path, p));
        assertTrue(GeometryUtils.isNearPath(p.fromPixels(190, 150), path, p));
        // The segment ends carry the same tolerance: 19 px beyond the first point is near and 20
        // px is not.
        assertTrue(GeometryUtils.isNearPath(p.fromPixels(-19, 0), path, p));
        assertFalse(GeometryUtils.isNearPath(p.fromPixels(-20, 0), path, p));
        // A path of a single point has no segment, so even the point itself is not near it.
        assertFalse(GeometryUtils.isNearPath(a, List.of(a), p));
    }

    @Test
    public void categoryBandsAndWindUnits() {
        // Each pair is a wind speed and its expected category at a band edge: below 34 gives -2,
        // 34 to 63 gives -1, 64 to 82 gives 1, and so on up to 136 and above, which gives 5.
        int[][] bands = {{33, -2}, {34, -1}, {63, -1}, {64, 1}, {82, 1}, {83, 2}, {95, 2}, {96, 3}, {113, 3}, {114, 4}, {135, 4}, {136, 5}};
        for (int[] band : bands)
            assertEquals("wind " + band[0], band[1], new StormPointElement("0,0", Map.of("maxwind", "" + band[0]), null).category);
        // With no maxwind, the "intensity" attribute decides; 70 gives category 1.
        assertEquals(1, new StormPointElement("0,0", Map.of("intensity", "70"), null).category);
        // With neither attribute, the category is 0.
        assertEquals(0, new StormPointElement("0,0", Map.of(), null).category);

        StormPointElement point = new StormPointElement("0,0", Map.of(), null);
        // speedUnits is static and shared across tests, so the finally block below restores it.
        String units = StormMapFragment.speedUnits;
        try {
            // 50 knots is 57.5 mph and 92.6 kph, and the expected values show that convertWind
            // rounds rather than truncates.
            int[] expected = {50, 58, 93};
            String[] names = {"knots", "mph", "kph"};
            for (int i = 0; i < 3; i++) {
                StormMapFragment.speedUnits = names[i];
                assertEquals(names[i], expected[i], point.convertWind("50"));
            }
            // A null speed converts to 0.
            assertEquals(0, point.convertWind(null));
        } finally {
            StormMapFragment.speedUnits = units;
        }
    }

    @Test
    public void kmlSkipsPlainDescriptionsAndPlacemarksWithoutGeometry() {
        String point = "<Placemark><description>stormtype$HU;stormname$ORLA;tau$0;lat$25.1;lon$-75.2;maxwind$90;gust$110;tcspd$10;tcdir$300;"
                + "mslp$970;fldatelbl$11 AM EDT Tue Aug 20 2024</description><Point><coordinates>-75200000,25100000</coordinates></Point></Placemark>";
        String kml = "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><description>Forecast track of ORLA</description>"
                + "<Placemark><name>legend</name></Placemark>" + point + "<Placemark><description>no position</description></Placemark></Document></kml>";
        // Only the placemark with a key$value description and a Point becomes a symbol. The
        // document's plain description, the "legend" placemark and the placemark with no geometry
        // are all skipped.
        assertEquals(1, new KmlLayer("ORLA", "005", "", kml.getBytes()).symbols.size());
    }

    @Test
    public void weatherTileIndexAndBounds() {
        assertArrayEquals(new int[] {1, 1, 1}, WeatherTile.tileIndexFor(new GeoPoint(0.1, 0.1), 1));
        GeoPoint miami = new GeoPoint(25.77, -80.19);
        int[] index = WeatherTile.tileIndexFor(miami, 4);
        assertArrayEquals(new int[] {9, 4, 4}, index);
        WeatherTile tile = new WeatherTile(index);
        // The Web Mercator world width divided by 16, the tile count per side at zoom 4.
        double x = WeatherTile.lonToMercatorX(-80.19), y = WeatherTile.latToMercatorY(25.77), size = 40075016.68557849 / 16;
        // The Miami point's Mercator coordinates fall inside the tile that tileIndexFor chose.
        assertTrue(tile.minX <= x && x < tile.maxX && tile.minY <= y && y < tile.maxY);
        assertEquals(size, tile.maxX - tile.minX, 2);
        assertEquals(size, tile.maxY - tile.minY, 2);
        Point offset = tile.toPixel(miami);
        // toPixel gives an offset within one 256-px tile, zero or negative on both axes.
        assertTrue(offset.x <= 0 && offset.x > -256 && offset.y <= 0 && offset.y > -256);
        // Swapping the first two index entries must give a different cache key.
        assertNotEquals(WeatherTile.keyOf(index), WeatherTile.keyOf(new int[] {4, 9, 4}));

        // Tiles outside the imagery (here over Asia) are left blank without a request.
        boolean on = WeatherTile.satelliteEnabled;
        // Loading is enabled so that a BLANK result can only come from the tile lying outside the
        // imagery.
        WeatherTile.satelliteEnabled = true;
        try {
            WeatherTile asia = new WeatherTile(WeatherTile.tileIndexFor(new GeoPoint(30.0, 100.0), 4));
            asia.load();
            assertEquals(TileState.BLANK, asia.state);
        } finally {
            WeatherTile.satelliteEnabled = on;
        }
    }
}
