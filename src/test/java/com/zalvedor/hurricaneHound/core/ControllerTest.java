/*
 * Tests the main Controller activity through MainSetup's launch, tap, until and idle. It covers
 * the layout of banner, map fragment and menu, the refresh that purges the web cache, sharing a
 * screenshot, the contact mail, the order of back-key actions and the banner swap. Fullscreen
 * follows the showNotificationBar preference in the "hhound" file, which is read again on resume.
 * The map fragment fills in storms and stormLayer later, so tests poll with until instead of
 * asserting at once.
 */
package com.zalvedor.hurricaneHound.core;

import static com.zalvedor.hurricaneHound.core.MainSetup.idle;
import static com.zalvedor.hurricaneHound.core.MainSetup.launch;
import static com.zalvedor.hurricaneHound.core.MainSetup.tap;
import static com.zalvedor.hurricaneHound.core.MainSetup.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.actionbarsherlock.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(StubServerRunner.class)
public class ControllerTest {
    static boolean fullscreenFlag(Controller c) {
        // A set FLAG_FULLSCREEN bit in the window's layout flags means fullscreen is applied.
        return (c.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void mainScreenHoldsBannerMapAndMenu_andAppliesFullscreen() {
        ActivityController<Controller> launch = launch();
        Controller c = launch.get();
        ViewGroup main = (ViewGroup) c.findViewById(ViewIds.mainlayout);
        // The banner must be the first child of the main layout.
        AdBannerView banner = (AdBannerView) main.getChildAt(0);
        assertSame(banner, c.findViewById(ViewIds.adWindow));
        assertSame(c.mapFragment, c.getSupportFragmentManager().findFragmentByTag("map"));
        // The fragment's root view must sit directly in the map container.
        assertSame(c.findViewById(ViewIds.mapcontainer), c.mapFragment.getView().getParent());
        assertTrue(fullscreenFlag(c));

        // tap returns the options menu, which is checked here for the order of its nine items.
        Menu menu = tap(c, ViewIds.about);
        int[] items = {ViewIds.menu_refresh, ViewIds.layers, ViewIds.forecasts, ViewIds.sat_images, ViewIds.share,
                ViewIds.fullscreen, ViewIds.menu_settings, ViewIds.contact, ViewIds.about};
        assertEquals(items.length, menu.size());
        for (int i = 0; i < items.length; i++)
            assertEquals(items[i], menu.getItem(i).getItemId());

        c.getSharedPreferences("hhound", Context.MODE_PRIVATE).edit().putBoolean("showNotificationBar", true).commit();
        // The preference is read on resume, so pausing and resuming applies showNotificationBar
        // true and clears the fullscreen flag.
        launch.pause().resume();
        assertFalse(fullscreenFlag(c));
    }

    @Test
    public void refreshPurgesTheWebCacheAndReloadsStorms() throws Exception {
        Controller c = launch().get();
        StormMapFragment map = c.mapFragment;
        // Storms load in the background; the first set is kept so the test can prove that refresh
        // replaced it with a new object.
        until(() -> map.storms != null);
        Object loaded = map.storms;
        File web = new File(c.getCacheDir(), "web"), entry = new File(web, "entry");
        assertTrue(entry.createNewFile());
        tap(c, ViewIds.menu_refresh);
        // Refresh must load a new storms object, delete the planted cache entry, recreate the web
        // directory and leave no "old" directory in the cache.
        until(() -> map.storms != null && map.storms != loaded && !entry.exists() && web.isDirectory()
                && !new File(c.getCacheDir(), "old").exists());
    }

    @Test
    public void shareSavesTheScreenshotThenOffersIt_orSaysItCouldNot() {
        Controller c = launch().get();
        tap(c, ViewIds.share);
        File shot = new File(Environment.getExternalStorageDirectory(), "hhound/screenshot.jpg");
        // The screenshot is written under hhound on external storage and must not be empty.
        assertTrue(shot.length() > 0);
        Intent chooser = shadowOf(c).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(shot), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The banner is visible again once the screenshot has been taken.
        assertEquals(View.VISIBLE, c.findViewById(ViewIds.adWindow).getVisibility());

        File dir = shot.getParentFile();
        shot.delete();
        dir.delete();
        // A directory at the screenshot path makes the save fail, so share shows the toast and
        // starts no chooser.
        assertTrue(dir.mkdirs() && new File(dir, "screenshot.jpg").mkdir());
        tap(c, ViewIds.share);
        assertEquals("Unable to save screenshot!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(c).getNextStartedActivity());
    }

    @Test
    public void contactMailsTheDeveloperWithNameAndVersion() {
        Controller c = launch().get();
        tap(c, ViewIds.contact);
        // The started intent is a chooser, and the mail intent is its EXTRA_INTENT.
        Intent mail = shadowOf(c).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The subject is URL-encoded and carries the app name and its version.
        assertEquals("mailto:contact@app-developer.example?subject=Hurricane%20Hound%201.0", mail.getDataString());
    }

    @Test
    public void backLeavesFullscreenThenClosesTheStormBoxThenFinishes() throws Exception {
        Controller c = launch().get();
        // With showNotificationBar true the normal screen has no fullscreen flag, so any flag seen
        // after the tap comes from fullscreen mode alone.
        c.getSharedPreferences("hhound", Context.MODE_PRIVATE).edit().putBoolean("showNotificationBar", true).commit();
        tap(c, ViewIds.fullscreen);
        assertFalse(c.getSupportActionBar().isShowing());
        assertTrue(fullscreenFlag(c));
        assertEquals("Press back key to exit fullscreen mode", ShadowToast.getTextOfLatestToast());
        // The first back only leaves fullscreen; idle runs the posted UI work before the action
        // bar is checked.
        c.onBackPressed();
        idle();
        assertTrue(c.getSupportActionBar().isShowing());
        assertFalse(fullscreenFlag(c));
        assertFalse(c.isFinishing());

        until(() -> c.mapFragment.stormLayer != null);
        // Making the storm info box visible means the next back closes it instead of finishing.
        c.mapFragment.stormLayer.storminfoView.setVisibility(View.VISIBLE);
        c.onBackPressed();
        assertFalse(c.mapFragment.stormLayer.isVisible());
        assertFalse(c.isFinishing());
        // With neither fullscreen nor the box open, back finishes the activity.
        c.onBackPressed();
        assertTrue(c.isFinishing());
    }

    @Test
    public void bannersSwapOnTheirListeners_andFollowTheActivity() {
        ActivityController<Controller> launch = launch();
        AdBannerView banner = (AdBannerView) launch.get().findViewById(ViewIds.adWindow);
        // Before any load, amazonAdLayout is shown and adView is hidden. Each listener's
        // onAdLoaded shows its own view and hides the other.
        assertEquals(View.VISIBLE, banner.amazonAdLayout.getVisibility());
        assertEquals(View.INVISIBLE, banner.adView.getVisibility());
        new AdLoadListener(banner).onAdLoaded();
        assertEquals(View.INVISIBLE, banner.amazonAdLayout.getVisibility());
        assertEquals(View.VISIBLE, banner.adView.getVisibility());
        banner.amazonListener.onAdLoaded(banner.amazonAdLayout, null);
        assertEquals(View.VISIBLE, banner.amazonAdLayout.getVisibility());
        assertEquals(View.INVISIBLE, banner.adView.getVisibility());
        launch.pause().stop().destroy();
        // Destroying the activity drops both views from the banner.
        assertNull(banner.adView);
        assertNull(banner.amazonAdLayout);
    }
}
