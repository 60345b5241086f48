/*
 * Tests DocumentActivity, which takes its URL, title and type from intent extras. Type 1 loads a
 * text page and shows its pre text, and type 3 loads an image into a TouchImageView. open builds
 * the activity from such an intent. text reads the document view, which shows LOADING until the
 * fetch ends. pinch and drag build multi-touch MotionEvents to check the zoom limits and the pan
 * bounds. Text size follows the textScale preference, and the fetches rely on the StubServer's
 * answers and its failing host list.
 */
package com.zalvedor.hurricaneHound.core;

import static com.zalvedor.hurricaneHound.core.MainSetup.launch;
import static com.zalvedor.hurricaneHound.core.MainSetup.tap;
import static com.zalvedor.hurricaneHound.core.MainSetup.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(StubServerRunner.class)
public class DocumentTest {
    static final String LOADING = "Loading...";

    static DocumentActivity open(String url, int type, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DocumentActivity.class)
                .putExtra("com.zalvedor.hurricaneHound.core.documenturl", url)
                .putExtra("com.zalvedor.hurricaneHound.core.documenttitle", title)
                .putExtra("com.zalvedor.hurricaneHound.core.type", type);
        return Robolectric.buildActivity(DocumentActivity.class, intent).setup().get();
    }

    static String text(DocumentActivity doc) {
        return ((TextView) doc.findViewById(R.id.document)).getText().toString();
    }

    @Test
    public void textPageShowsItsPreText_scaledByTheTextScale_andUpCloses() throws Exception {
        StubServer.reset();
        // textScale is stored as a string. It is set before the activity opens so that the first
        // size already uses it.
        RuntimeEnvironment.getApplication().getSharedPreferences("hhound", Context.MODE_PRIVATE).edit().putString("textScale", "2.0").commit();
        DocumentActivity doc = open("http://www.nhc.noaa.gov/text/MIATWOAT.shtml?text", 1, "Atlantic Outlook");
        assertEquals("Atlantic Outlook", ((TextView) doc.findViewById(R.id.title)).getText().toString());
        until(() -> !text(doc).equals(LOADING));
        assertTrue(text(doc).startsWith("TROPICAL WEATHER OUTLOOK\nNWS NATIONAL HURRICANE CENTER"));
        assertTrue(text(doc).contains("HURRICANE ORLA"));
        // The page's HTML tags are stripped and only the pre text remains.
        assertFalse(text(doc).contains("<"));
        TextView document = (TextView) doc.findViewById(R.id.document);
        float size12sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, doc.getResources().getDisplayMetrics());
        // The base size is 12 sp, so a scale of 2.0 gives twice that in pixels; the 0.01 tolerance
        // absorbs float rounding.
        assertEquals(2 * size12sp, document.getTextSize(), 0.01);
        doc.getSharedPreferences("hhound", Context.MODE_PRIVATE).edit().putString("textScale", "0.75").commit();
        // The new scale takes effect without reopening, so the open activity must react to the
        // preference change.
        assertEquals(0.75f * size12sp, document.getTextSize(), 0.01);

        // A menu item with the home id stands for the up arrow, and selecting it finishes the
        // activity.
        doc.onOptionsItemSelected(new MenuBuilder(doc).add(0, android.R.id.home, 0, "Up"));
        assertTrue(doc.isFinishing());
    }

    @Test
    public void anUnreachablePageOrImageSaysSo() throws Exception {
        StubServer.reset();
        // Every request to this host fails, so both the text load and the image load fail.
        StubServer.failing.add("www.nhc.noaa.gov");
        DocumentActivity doc = open("http://www.nhc.noaa.gov/text/MIATWDEP.shtml?text", 1, "Discussion");
        DocumentActivity image = open("http://www.nhc.noaa.gov/satellite/atlantic/visible.jpg", 3, "Atlantic visible");
        until(() -> !text(doc).equals(LOADING) && !text(image).equals(LOADING));
        // Reset before the assertions, so the failing host does not leak into later tests even if
        // an assertion fails.
        StubServer.reset();
        assertEquals("Unable to load remote file, check your network settings and try refreshing", text(doc));
        assertEquals(text(doc), text(image));
        // When the image load fails, the message is shown in the text view, which must be on
        // screen.
        assertTrue(image.findViewById(R.id.document).isShown());
    }

    @Test
    public void aboutShowsTheRawTextWithLinks() {
        Controller c = launch().get();
        tap(c, ViewIds.about);
        DocumentActivity doc = Robolectric.buildActivity(DocumentActivity.class, shadowOf(c).getNextStartedActivity()).setup().get();
        assertEquals("Hurricane Hound 1.0", ((TextView) doc.findViewById(R.id.title)).getText().toString());
        assertTrue(text(doc).startsWith("Hurricane Hound tracks tropical storms"));
        // The about text must carry three clickable links.
        assertEquals(3, ((TextView) doc.findViewById(R.id.document)).getUrls().length);
    }

    static MotionEvent event(int action, float... xy) {
        // xy holds x, y pairs, one per pointer; for example, four floats make two pointers with
        // ids 0 and 1.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now. Meta state, button state, edge flags, source and
        // flags are zero, and precision is 1 in x and in y.
        return MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Two fingers on the diagonal through (160, 160), from d0 to d1 px off it in ten steps. */
    static void pinch(View view, float d0, float d1) {
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 160 - d0, 160 - d0));
        // Index 1 shifted into the action's pointer-index bits marks the second finger for
        // POINTER_DOWN and POINTER_UP.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | second, 160 - d0, 160 - d0, 160 + d0, 160 + d0));
        for (int i = 1; i <= 10; i++) {
            // Linear steps: with d0 50 and d1 90, step 1 gives 54 and step 10 gives 90. The
            // fingers are 2·d·√2 apart, so the gap grows from about 141 px to about 255 px.
            float d = d0 + (d1 - d0) * i / 10;
            view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 160 - d, 160 - d, 160 + d, 160 + d));
        }
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | second, 160 - d1, 160 - d1, 160 + d1, 160 + d1));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 160 - d1, 160 - d1));
    }

    static void drag(View view, float x, float y) {
        // Down at (150, 150), then one move by (x, y), then up there.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 150, 150));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 150 + x, 150 + y));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 150 + x, 150 + y));
    }

    @Test
    public void imageShowsAlone_pinchZoomsWithinItsLimits_andDragPansWithinTheEdges() throws Exception {
        DocumentActivity doc = open("http://www.nhc.noaa.gov/satellite/atlantic/visible.jpg", 3, "Atlantic visible");
        TouchImageView image = (TouchImageView) doc.findViewById(R.id.docImage);
        until(() -> image.getDrawable() != null);
        assertEquals(View.VISIBLE, doc.findViewById(R.id.ImagePane).getVisibility());
        assertEquals(View.GONE, doc.findViewById(R.id.docPane).getVisibility());
        assertEquals(View.GONE, doc.findViewById(R.id.title).getVisibility());
        // the wide image fits the width, centred in the height
        float[] m = new float[9];
        image.getImageMatrix().getValues(m);
        // The scaled width equals the view width. m[5] is the y translation, which is half the
        // spare height.
        assertEquals(image.viewWidth, image.scaledWidth, 0.01);
        assertEquals((image.viewHeight - image.scaledHeight) / 2, m[5], 0.01);

        pinch(image, 50, 90);
        // Going from 50 to 90 px off the diagonal widens the spread 1.8 times, so the zoom lands
        // between 1.2 and 3 without reaching a limit.
        assertTrue(image.currentZoom > 1.2f && image.currentZoom < 3);
        pinch(image, 50, 400);
        // Going from 50 to 400 widens the spread 8 times, and the zoom is clamped at 3.
        assertEquals(3, image.currentZoom, 0.001);
        drag(image, -5000, -5000);
        image.getImageMatrix().getValues(m);
        // A far drag left and up stops at the negative maximum translation; m[2] is the x
        // translation.
        assertEquals(-image.maxTranslateX, m[2], 0.01);
        assertEquals(-image.maxTranslateY, m[5], 0.01);
        drag(image, 5000, 5000);
        image.getImageMatrix().getValues(m);
        // Dragging far the other way stops at zero, the left and top edges.
        assertEquals(0, m[2], 0.01);
        assertEquals(0, m[5], 0.01);

        pinch(image, 400, 60);
        // Pinching in from 400 to 60 brings the zoom back to 1 and stops there.
        assertEquals(1, image.currentZoom, 0.001);
    }
}
