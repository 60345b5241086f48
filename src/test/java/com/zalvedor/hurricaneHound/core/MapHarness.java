/*
 * Lets the map tests drive the storm map as a user would. start launches Controller without
 * writing the first-start preferences, then polls until the map fragment has both its storm list
 * and its storm layer. tap centres and zooms the MapWrapper before sending a down-up pair at the
 * point's pixel. draw renders into a recording Canvas that returns a list of strings; count then
 * tallies exact matches in that list, so assertions can read "how many 24-px icons" or "what was
 * the first fill colour".
 */
package com.zalvedor.hurricaneHound.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.mapquest.android.maps.GeoPoint;
import com.zalvedor.mapwrap.MapWrapper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Starts Controller against the stub server and drives its map as a user does. */
final class MapHarness {
    /**
     * The same preference file that the layer selector and the settings screen write, so edits
     * made here reach the map.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("hhound", Context.MODE_PRIVATE);
    }

    /** Controller started and its storms loaded (or failed). */
    static ActivityController<Controller> start() throws InterruptedException {
        ActivityController<Controller> launch = Robolectric.buildActivity(Controller.class).setup();
        StormMapFragment map = launch.get().mapFragment;
        // Waits up to about 15 s through MainSetup.until; both fields are needed because the tests
        // read storms and draw through stormLayer.
        MainSetup.until(() -> map.storms != null && map.stormLayer != null);
        return launch;
    }

    /**
     * Skips any entry that is not a KmlLayer, returns the first storm with an exactly equal name,
     * and returns null when none matches.
     */
    static KmlLayer storm(List storms, String name) {
        for (Object o : storms)
            if (o instanceof KmlLayer && ((KmlLayer) o).stormName.equals(name))
                return (KmlLayer) o;
        return null;
    }

    /** Centres the map on the point at the zoom, then taps it with a finger. */
    static void tap(MapWrapper map, GeoPoint where, int zoom) {
        // The zoom is set before centring, and the pixel is computed afterwards, so it is taken
        // from the final projection and lands at the view's centre.
        map.setZoom(zoom);
        map.setCenter(where);
        Point p = map.getProjection().toPixels(where, null);
        // Both events share the same down time and pixel, with the up 50 ms later, so the map sees
        // a tap and not a drag.
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        // Drains the main looper so that toasts and detail text posted by the tap exist when the
        // caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the map and keeps what was drawn: "bitmap", "path", "text:H", "circle", "color:ff..". */
    static List<String> draw(MapWrapper map) {
        List<String> drawn = new ArrayList<>();
        // The bitmap is sized to the map view, so the map must already be laid out;
        // Bitmap.createBitmap rejects a zero width or height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)) {
            // Overriding without calling super records each call and draws nothing. A bitmap is
            // recorded by its width, so "bitmap24" counts icons 24 px wide and "bitmap256" counts
            // weather tiles; other canvas calls are not recorded.
            @Override public void drawBitmap(Bitmap b, float x, float y, Paint p) { drawn.add("bitmap" + b.getWidth()); }
            @Override public void drawPath(Path path, Paint p) { drawn.add("path"); }
            @Override public void drawText(String s, float x, float y, Paint p) { drawn.add("text:" + s); }
            @Override public void drawCircle(float x, float y, float r, Paint p) { drawn.add("circle"); }
            // The ARGB int is written in hex, so an opaque colour reads "color:ff" followed by its
            // RGB.
            @Override public void drawColor(int c) { drawn.add("color:" + Integer.toHexString(c)); }
        };
        map.draw(canvas);
        return drawn;
    }

    static long count(List<String> drawn, String what) {
        // Counts exact string matches only, so "bitmap24" does not also count "bitmap256".
        return drawn.stream().filter(what::equals).count();
    }
}
