/*
 * Tests the license and changelog dialogs that Controller shows at start. Accepting stores
 * eula.accepted and changelog.accepted as 1 in the "eula" preferences, so neither shows again.
 * Refusing or cancelling the license finishes the activity and leaves the license to show on the
 * next start. start resets ShadowDialog so that MainSetup.dialog only finds dialogs from the new
 * launch.
 */
package com.zalvedor.hurricaneHound.core;

import static com.zalvedor.hurricaneHound.core.MainSetup.dialog;
import static com.zalvedor.hurricaneHound.core.MainSetup.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

@RunWith(StubServerRunner.class)
public class EulaTest {
    /**
     * Keys that MainSetup.dialog uses to find each dialog.
     */
    static final String EULA = "License agreement", CHANGELOG = "What's new";

    static Controller start() {
        // Clears dialogs recorded by earlier launches, so a null from dialog() proves this launch
        // showed none.
        ShadowDialog.reset();
        return Robolectric.buildActivity(Controller.class).setup().get();
    }

    @Test
    public void acceptedDialogsStoreTheirFlagsAndNeverShowAgain() {
        Controller controller = start();
        AlertDialog eula = dialog(EULA), changelog = dialog(CHANGELOG);
        assertTrue(shadowOf(eula).getMessage().toString().contains("By tapping Accept you agree"));
        assertTrue(shadowOf(changelog).getMessage().toString().startsWith("What is new"));
        eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        changelog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the posted click handlers before the flags are read.
        idle();
        SharedPreferences prefs = controller.getSharedPreferences("eula", Context.MODE_PRIVATE);
        assertEquals(1, prefs.getInt("eula.accepted", 0));
        assertEquals(1, prefs.getInt("changelog.accepted", 0));
        assertFalse(controller.isFinishing());

        // The first launch is finished before the new start, so only the stored flags can keep the
        // dialogs away.
        controller.finish();
        start();
        assertNull(dialog(EULA));
        assertNull(dialog(CHANGELOG));
    }

    @Test
    public void refusingOrCancellingCloses_andTheEulaReturns() {
        Controller controller = start();
        dialog(EULA).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(controller.isFinishing());
        // A refusal stores nothing, so the default of 0 is read.
        assertEquals(0, controller.getSharedPreferences("eula", Context.MODE_PRIVATE).getInt("eula.accepted", 0));

        controller = start();
        AlertDialog eula = dialog(EULA);
        assertNotNull(eula);
        // Cancelling the dialog counts as a refusal and finishes the activity as well.
        eula.cancel();
        idle();
        assertTrue(controller.isFinishing());
        // the changelog flag is its own: accepting it leaves the EULA pending
        dialog(CHANGELOG).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        start();
        assertNotNull(dialog(EULA));
        assertNull(dialog(CHANGELOG));
    }
}
