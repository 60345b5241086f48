/*
 * Checks the asset selector screens. pick launches the main Controller, taps a menu item and
 * builds the RemoteAssetSelector from the intent that tap started. It then checks the row count
 * and the label, clicks the row and returns the DocumentActivity intent. The two tests check the
 * URL and type extras: type 1 for a forecast text page and 3 for a satellite image.
 */
package com.zalvedor.hurricaneHound.core;

import static com.zalvedor.hurricaneHound.core.MainSetup.launch;
import static com.zalvedor.hurricaneHound.core.MainSetup.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(StubServerRunner.class)
public class AssetTest {
    /** Opens the selector from the menu item, taps row and returns what it starts. */
    static Intent pick(int menuItem, int count, int row, String label) {
        Controller c = launch().get();
        tap(c, menuItem);
        RemoteAssetSelector selector = Robolectric.buildActivity(RemoteAssetSelector.class,
                shadowOf(c).getNextStartedActivity()).setup().get();
        ListView list = selector.getListView();
        // The ListView gets no layout pass under Robolectric, so populateItems creates the child
        // views that getChildAt reads. Rows count from zero, so row 2 is the third.
        shadowOf(list).populateItems();
        assertEquals(count, list.getCount());
        assertEquals(label, ((TextView) list.getChildAt(row)).getText().toString());
        shadowOf(list).performItemClick(row);
        Intent open = shadowOf(selector).getNextStartedActivity();
        assertEquals(DocumentActivity.class.getName(), open.getComponent().getClassName());
        // The title extra carries the row's label, which becomes the document's title.
        assertEquals(label, open.getStringExtra("com.zalvedor.hurricaneHound.core.documenttitle"));
        return open;
    }

    @Test
    public void forecastsOpenTheirTextPage() {
        Intent open = pick(ViewIds.forecasts, 4, 2, "Eastern Pacific Tropical Weather Outlook");
        assertEquals("http://www.nhc.noaa.gov/text/MIATWOEP.shtml?text", open.getStringExtra("com.zalvedor.hurricaneHound.core.documenturl"));
        assertEquals(1, open.getIntExtra("com.zalvedor.hurricaneHound.core.type", 0));
    }

    @Test
    public void satelliteImagesOpenTheirImage() {
        Intent open = pick(ViewIds.sat_images, 6, 3, "Gulf of Mexico infrared");
        assertEquals("http://www.nhc.noaa.gov/satellite/gulf/infrared.jpg", open.getStringExtra("com.zalvedor.hurricaneHound.core.documenturl"));
        assertEquals(3, open.getIntExtra("com.zalvedor.hurricaneHound.core.type", 0));
    }
}
