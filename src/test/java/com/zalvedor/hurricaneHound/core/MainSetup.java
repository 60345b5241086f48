/*
 * Gives the main-screen tests a started Controller and ways to drive it. launch marks the EULA and
 * changelog as accepted before the activity is built, so setup() runs through resume with no
 * first-start prompt in the way. tap and until both drain the main looper through idle, while
 * dialog finds a prompt by its title among those Robolectric has seen shown.
 */
package com.zalvedor.hurricaneHound.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;


import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** Shared steps of the main-screen tests: start Controller past the first-start dialogs, tap menus, wait. */
final class MainSetup {
    static ActivityController<Controller> launch() {
        // These values must be committed before buildActivity, because the activity reads them
        // during setup.
        RuntimeEnvironment.getApplication().getSharedPreferences("eula", Context.MODE_PRIVATE).edit()
                .putInt("eula.accepted", 1).putInt("changelog.accepted", 1).commit();
        // setup() drives the activity through create, start and resume.
        return Robolectric.buildActivity(Controller.class).setup();
    }

    /** Builds the activity's options menu and taps the item. */
    static Menu tap(SherlockFragmentActivity activity, int itemId) {
        // A fresh menu is built on every call, so itemId must be an item that onCreateOptionsMenu
        // adds; otherwise findItem returns null.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(itemId));
        idle();
        return menu;
    }

    static void idle() {
        // Runs only work already posted to the main thread; it does not wait for background
        // threads, which is the job of until.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs posted work until done holds (background threads included), failing after 15 s. */
    static void until(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of 50 ms, about 15 s. The loop stops early once done holds, and each
        // round idles so results posted from background threads get delivered.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // Checks again after the loop so that a timeout fails the test instead of passing
        // silently.
        assertTrue(done.getAsBoolean());
    }

    /** The showing alert dialog with this title, or null. */
    static AlertDialog dialog(String title) {
        // Returns the first match in the order Robolectric recorded the dialogs; String.valueOf
        // turns a null title into "null", so untitled dialogs never throw here.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
                return (AlertDialog) d;
        return null;
    }
}
